/*
 * Declares the name of the contacts database, its three tables and their columns, and static
 * methods that write and read rows of the user table. Only the user table is touched by the
 * methods here. Every method goes through one shared writable connection that getDatabase opens on
 * first use and clear closes. Writers either replace a full row, or look rows up by muid (or by
 * muid and email) and then insert when none exist, delete and reinsert when several exist, or
 * update the single match. Readers turn rows back into UserData objects, either one by muid or a
 * list filtered by name or pinyin.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ESNContactsInfo implements BaseColumns {

    public static final int CONTACTS_DB_VERSION = 13;
    /**
     * Base file name only; getDBName puts the member id and qzid in front of it.
     */
    public static final String CONTACTS_DB_NAME = "contacts_db";
    public static final String USER_TABLE_NAME = "user_table";
    public static final String DISCUSSION_TABLE_NAME = "discussion_table";
    public static final String GROUP_TABLE_NAME = "group_table";
    public static final String COLUMN_USER_UID = "uid";
    public static final String COLUMN_USER_MUID = "muid";
    public static final String COLUMN_USER_NAME = "uname";
    public static final String COLUMN_USER_AVATAR = "avatar";
    public static final String COLUMN_USER_PINYIN = "pinyin";
    public static final String COLUMN_USER_FLWNUM = "flwnum";
    public static final String COLUMN_USER_FANNUM = "fannum";
    public static final String COLUMN_USER_FAVNUME = "favnum";
    public static final String COLUMN_USER_SPCNUM = "spcnum";
    public static final String COLUMN_USER_PHONE = "phone";
    public static final String COLUMN_USER_SEX = "sex";
    public static final String COLUMN_USER_EMAIL = "email";
    public static final String COLUMN_USER_DUTY = "duty";
    public static final String COLUMN_USER_DESCRIPTION = "description";
    public static final String COLUMN_USER_DEPT_NAME = "dept_name";
    public static final String COLUMN_USER_DEPT_ID = "dept_id";
    public static final String COLUMN_USER_FOLLOW = "follow";
    public static final String COLUMN_IS_ADMIN = "is_admin";
    /**
     * Written only by addOrUpdateUsers, and only when the value is positive; read back only by
     * queryUserById.
     */
    public static final String COLUMN_USER_UPDATE_TIME = "update_time";


    public static final String COLUMN_DISCUSSION_ID = "did";
    public static final String COLUMN_DISCUSSION_NAME = "dname";
    public static final String COLUMN_DISCUSSION_MEMBERS = "members";
    public static final String COLUMN_DISCUSSION_AVATARS = "avatars";
    public static final String COLUMN_DISCUSSION_MEMBER_NUM = "member_num";
    public static final String COLUMN_DISCUSSION_QZID = "qzid";
    public static final String COLUMN_DISCUSSION_MEMBERID = "memberid";
    public static final String COLUMN_DISCUSSION_CREATOR_ID = "dcreator_id";


    public static final String COLUMN_GROUP_ID = "gid";
    public static final String COLUMN_GROUP_NAME = "gname";
    public static final String COLUMN_GROUP_LOGO = "glogo";
    /**
     * Same string as the discussion member-count column, which is fine because the two live in
     * different tables; the same holds for memberid, members and qzid.
     */
    public static final String COLUMN_GROUP_MEMBER_NUM = "member_num";
    public static final String COLUMN_GROUP_MEMBERID = "memberid";
    public static final String COLUMN_GROUP_MEMBERS = "members";
    public static final String COLUMN_GROUP_JOINED = "joined";
    public static final String COLUMN_GROUP_PUB = "pub";
    public static final String COLUMN_GROUP_GRADE = "grade";
    public static final String COLUMN_GROUP_QZID = "qzid";
    public static final String COLUMN_GROUP_CREATE_ID = "gcreate_id";


    /**
     * One connection shared by every method in this class. It lives until clear closes it.
     */
    private static SQLiteDatabase db;
    /**
     * Lazily builds the helper from the application instance and keeps its writable database. The
     * second null check inside the lock stops two threads that both saw null from opening two
     * connections.
     */
    private static SQLiteDatabase getDatabase() {
        if (db == null) {
            synchronized (ESNContactsInfo.class) {
                if (db == null) {
                    ESNContactsDbHelper esnDbHelper = new ESNContactsDbHelper(ESNBaseApplication
                        .getInstance());
                    db = esnDbHelper.getWritableDatabase();
                }
            }
        }
        return db;
    }

    /**
     * Closes the cached connection and drops the reference. The next getDatabase call builds a new
     * helper and opens the database again.
     */
    public static void clear() {
        // The null check lets clear run before any open, or twice in a row.
        if (db != null) {
            db.close();
        }
        db = null;
    }

    /**
     * Joins the current member id, the qzid and the base name with underscores. For example,
     * member 42 in qz 7 gives "42_7_contacts_db", so each member and qz pair gets its own name.
     */
    public static String getDBName() {
    	 return UserInfoManager.getInstance().getMuserId() + "_" + UserInfoManager.getInstance().getQzId() + "_" + CONTACTS_DB_NAME;
    }

    /**
     * Four distinct int codes, 1 to 4. The readers below read the follow column back as an int.
     */
    public static class UserFollowType {
        public static final int FOLLOW = 1;
        public static final int FOLLOWED_EACH = 2;
        public static final int FOLLOWED = 3;
        public static final int FOLLOWNO = 4;
    }


    /**
     * Runs every addUser in one transaction. addUser fetches the same cached connection, so its
     * writes join this transaction and are committed together at setTransactionSuccessful and
     * endTransaction. An empty list begins and commits an empty transaction.
     */
    public static void batchInsertUsers(List<UserData> users) {
        final SQLiteDatabase db = getDatabase();

        db.beginTransaction();
        for (UserData user : users) {
            addUser(user);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Writes a whole row through replace. If the new row clashes with a uniqueness constraint of
     * the table, SQLite deletes the old row first. Any column not put here, such as update_time,
     * takes its default in the new row rather than keeping the old value.
     */
    public static void addUser(UserData user) {
        final SQLiteDatabase db = getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ESNContactsInfo.COLUMN_USER_MUID, user.getId());
        contentValues.put(ESNContactsInfo.COLUMN_USER_UID, user.getUid());
        contentValues.put(ESNContactsInfo.COLUMN_USER_NAME, user.getName());
        // The avatar list is stored as one text value. The readers below split it on commas.
        contentValues.put(ESNContactsInfo.COLUMN_USER_AVATAR, Util.avatarsToString(user.getAvatars()));
        contentValues.put(ESNContactsInfo.COLUMN_USER_PINYIN, user.getPname());
        contentValues.put(ESNContactsInfo.COLUMN_USER_FOLLOW, user.getFollow());
        contentValues.put(ESNContactsInfo.COLUMN_USER_PHONE, user.getMobilePhone());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DEPT_ID, user.getDeptId());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DEPT_NAME, user.getDeptName());
        contentValues.put(ESNContactsInfo.COLUMN_USER_SEX, user.getSex());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DUTY, user.getDuty());
        contentValues.put(ESNContactsInfo.COLUMN_USER_EMAIL, user.getEmail());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DESCRIPTION, user.getDesc());
        contentValues.put(ESNContactsInfo.COLUMN_IS_ADMIN, user.getIs_admin());
        db.replace(ESNContactsInfo.USER_TABLE_NAME, null, contentValues);
    }

    /**
     * Returns the insert row id (-1 if the insert fails), the number of rows updated, or
     * addExternalUser's result when the id is not positive. It stays 0 only if nothing ran.
     */
    public static long addOrUpdateUser(UserData user) {
        final SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        long ret = 0;
        try {
            if (user.getId() > 0){
                // SQL "email = ?" never matches a NULL, so a null email needs the IS NULL form,
                // and then it needs one bind argument instead of two.
                String sql = user.getEmail() == null ? "muid = ? AND email IS NULL " : "muid = ? AND email =? ";
                String[] args = user.getEmail() == null ? new String[]{String.valueOf(user.getId())}
                        : new String[]{String.valueOf(user.getId()),user.getEmail()};
                // The cursor is used only for its row count, to choose between insert and update.
                cursor = db.query(ESNContactsInfo.USER_TABLE_NAME, new String[]{ESNContactsInfo.COLUMN_USER_MUID}, sql,
                        args,
                        null, null, null);
                ContentValues cv = new ContentValues();
                cv.put(ESNContactsInfo.COLUMN_USER_NAME, user.getName());
                cv.put(ESNContactsInfo.COLUMN_USER_AVATAR, user.getAvatar());
                // Insert path: name, avatar, muid and email. For example, id 5 with a null email
                // and no matching row inserts a new row and returns its row id.
                if (cursor == null || cursor.getCount() == 0) {
                    cv.put(ESNContactsInfo.COLUMN_USER_MUID, user.getId());
                    cv.put(ESNContactsInfo.COLUMN_USER_EMAIL, user.getEmail());
                    ret = db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
                } else {
                    // Update path: only name and avatar change. The row already matched on muid
                    // and email, so those stay as they are.
                    int ret1 = db.update(ESNContactsInfo.USER_TABLE_NAME,
                            cv,
                            sql,
                            args);
                    ret = ret1;

                }
            }else {
                // Members without an id are stored by their e-mail only
                ret =  addExternalUser(user.getEmail());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return ret;
    }

    /**
     * Same full-row replace as the UserData overload, but pinyin and dept_id are stored as empty
     * strings. A row written here can then match a search only through its name in
     * loadMembersCacheData.
     */
    public static void addUser(User user) {
        final SQLiteDatabase db = getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ESNContactsInfo.COLUMN_USER_MUID, user.getMemberId());
        contentValues.put(ESNContactsInfo.COLUMN_USER_UID, user.getuId());
        contentValues.put(ESNContactsInfo.COLUMN_USER_NAME, user.getName());
        contentValues.put(ESNContactsInfo.COLUMN_USER_AVATAR, user.getAvatar());
        contentValues.put(ESNContactsInfo.COLUMN_USER_PINYIN, "");
        contentValues.put(ESNContactsInfo.COLUMN_USER_FOLLOW, user.getFollowStatus());
        contentValues.put(ESNContactsInfo.COLUMN_USER_PHONE, user.getPhone());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DEPT_ID, "");
        contentValues.put(ESNContactsInfo.COLUMN_USER_DEPT_NAME, user.getDeptName());
        contentValues.put(ESNContactsInfo.COLUMN_USER_SEX, user.getSex());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DUTY, user.getDuty());
        contentValues.put(ESNContactsInfo.COLUMN_USER_EMAIL, user.getEmail());
        contentValues.put(ESNContactsInfo.COLUMN_USER_DESCRIPTION, user.getDesc());
        contentValues.put(ESNContactsInfo.COLUMN_IS_ADMIN, user.getIs_admin());
        db.replace(ESNContactsInfo.USER_TABLE_NAME, null, contentValues);
    }


    /**
     * Puts only the fields that are non-empty. On the update path, blank fields therefore keep
     * whatever value the row already had.
     */
    public static void addOrUpdateUser(User user) {
        final SQLiteDatabase db = getDatabase();

        ContentValues cv = new ContentValues();

        if (!TextUtils.isEmpty(user.getName())) {
            cv.put(ESNContactsInfo.COLUMN_USER_NAME, user.getName());
        }

        if (!TextUtils.isEmpty(user.getAvatar())) {
            cv.put(ESNContactsInfo.COLUMN_USER_AVATAR, user.getAvatar());
        }

        if (!TextUtils.isEmpty(user.getMobile())) {
            cv.put(ESNContactsInfo.COLUMN_USER_PHONE, user.getMobile());
        }

        if (!TextUtils.isEmpty(user.getEmail())) {
            cv.put(ESNContactsInfo.COLUMN_USER_EMAIL, user.getEmail());
        }

        if (!TextUtils.isEmpty(user.getDeptName())) {
            cv.put(ESNContactsInfo.COLUMN_USER_DEPT_NAME, user.getDeptName());
        }

        if (!TextUtils.isEmpty(user.getDeptId())) {
            cv.put(ESNContactsInfo.COLUMN_USER_DEPT_ID, user.getDeptId());
        }

        // The member id is an int joined straight into the SQL text.
        String existSql = "select " + ESNContactsInfo.COLUMN_USER_MUID + " from " + ESNContactsInfo.USER_TABLE_NAME
        + " where " + ESNContactsInfo.COLUMN_USER_MUID + " = " + user.getMemberId();

        Cursor cursor = db.rawQuery(existSql, null);

        // No row: insert the non-empty fields plus muid. The muid makes sure the values are never
        // empty on insert.
        if (cursor == null || cursor.getCount() == 0) {
            cv.put(ESNContactsInfo.COLUMN_USER_MUID, user.getMemberId());
            db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
        } else if (cursor.getCount() > 1) {
            // Duplicate rows: drop them all and store a single fresh one
            db.delete(ESNContactsInfo.USER_TABLE_NAME, ESNContactsInfo.COLUMN_USER_MUID + " =?",
                    new String[]{String.valueOf(user.getMemberId())});
            // The fresh row holds only the non-empty fields put above. Other columns that the
            // deleted rows had, such as uid or sex, are not carried over.
            cv.put(ESNContactsInfo.COLUMN_USER_MUID, user.getMemberId());
            db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
        } else if (cv.size() > 0) {
            db.update(ESNContactsInfo.USER_TABLE_NAME, cv, ESNContactsInfo.COLUMN_USER_MUID + " =? ",
                    new String[]{String.valueOf(user.getMemberId())});
        }

        if (cursor != null) {
            cursor.close();
        }

    }


    /**
     * Applies the same insert, dedupe or update rule as the User overload to each list entry
     * inside one transaction. The whole batch is committed together at the end.
     */
    public static void addOrUpdateUsers(List<UserData> users) {
        final SQLiteDatabase db = getDatabase();

        db.beginTransaction();

        for (UserData u : users) {
            ContentValues cv = new ContentValues();

            if (!TextUtils.isEmpty(u.getName())) {
                cv.put(ESNContactsInfo.COLUMN_USER_NAME, u.getName());
            }

            if (!TextUtils.isEmpty(u.getAvatar())) {
                cv.put(ESNContactsInfo.COLUMN_USER_AVATAR, u.getAvatar());
            }

            if (!TextUtils.isEmpty(u.getMobilePhone())) {
                cv.put(ESNContactsInfo.COLUMN_USER_PHONE, u.getMobilePhone());
            }

            if (!TextUtils.isEmpty(u.getEmail())) {
                cv.put(ESNContactsInfo.COLUMN_USER_EMAIL, u.getEmail());
            }

            if (!TextUtils.isEmpty(u.getDeptName())) {
                cv.put(ESNContactsInfo.COLUMN_USER_DEPT_NAME, u.getDeptName());
            }

            // A dept id of 0 is treated as absent and leaves the stored value untouched. The same
            // goes for an update time of 0 or less.
            if (u.getDeptId() != 0) {
                cv.put(ESNContactsInfo.COLUMN_USER_DEPT_ID, u.getDeptId());
            }


            if (u.getUpdateTime() > 0) {
                cv.put(ESNContactsInfo.COLUMN_USER_UPDATE_TIME, u.getUpdateTime());
            }

            String existSql = "select " + ESNContactsInfo.COLUMN_USER_MUID + " from " + ESNContactsInfo.USER_TABLE_NAME
                    + " where " + ESNContactsInfo.COLUMN_USER_MUID + " = " + u.getMuid();

            // Rows are looked up by getMuid here, while the single UserData overload matches on
            // getId.
            Cursor cursor = db.rawQuery(existSql, null);
            try {
                if (cursor == null || cursor.getCount() == 0) {
                    cv.put(ESNContactsInfo.COLUMN_USER_MUID, u.getMuid());
                    db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
                } else if (cursor.getCount() > 1) {
                    db.delete(ESNContactsInfo.USER_TABLE_NAME, ESNContactsInfo.COLUMN_USER_MUID + " =?",
                            new String[]{String.valueOf(u.getMuid())});
                    cv.put(ESNContactsInfo.COLUMN_USER_MUID, u.getMuid());
                    db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
                } else {
                    db.update(ESNContactsInfo.USER_TABLE_NAME, cv, ESNContactsInfo.COLUMN_USER_MUID + " =? ",
                            new String[]{String.valueOf(u.getMuid())});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * @return 保存成功 >0
     */
    public static long addOrUpdateUser(int muserId,String phone, String name, String avatar) {
        final SQLiteDatabase db = getDatabase();

        long ret = 0;
        String existSql = "select " + ESNContactsInfo.COLUMN_USER_MUID + " from " + ESNContactsInfo.USER_TABLE_NAME
                + " where " + ESNContactsInfo.COLUMN_USER_MUID + " = " + muserId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(existSql, null);

                ContentValues cv = new ContentValues();
                cv.put(ESNContactsInfo.COLUMN_USER_NAME, name);
                cv.put(ESNContactsInfo.COLUMN_USER_AVATAR, avatar);
                cv.put(ESNContactsInfo.COLUMN_USER_PHONE, phone);
            if (cursor == null || cursor.getCount() == 0) {
                cv.put(ESNContactsInfo.COLUMN_USER_MUID, muserId);
                ret = db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
            } else if (cursor.getCount() > 1) {
                db.delete(ESNContactsInfo.USER_TABLE_NAME, ESNContactsInfo.COLUMN_USER_MUID + " =?",
                        new String[]{String.valueOf(muserId)});
                cv.put(ESNContactsInfo.COLUMN_USER_MUID, muserId);
                ret = db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
            } else {
                ret = db.update(ESNContactsInfo.USER_TABLE_NAME, cv, ESNContactsInfo.COLUMN_USER_MUID + " =? ",
                        new String[]{String.valueOf(muserId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Same rule as the overload above, without the phone. An update here leaves the stored phone
     * unchanged.
     */
    public static long addOrUpdateUser(int muserId, String name, String avatar) {
        final SQLiteDatabase db = getDatabase();

        long ret = 0;
        String existSql = "select " + ESNContactsInfo.COLUMN_USER_MUID + " from " + ESNContactsInfo.USER_TABLE_NAME
                + " where " + ESNContactsInfo.COLUMN_USER_MUID + " = " + muserId;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(existSql, null);

            ContentValues cv = new ContentValues();
            cv.put(ESNContactsInfo.COLUMN_USER_NAME, name);
            cv.put(ESNContactsInfo.COLUMN_USER_AVATAR, avatar);
            if (cursor == null || cursor.getCount() == 0) {
                cv.put(ESNContactsInfo.COLUMN_USER_MUID, muserId);
                ret =  db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
            } else if (cursor.getCount() > 1) {
                db.delete(ESNContactsInfo.USER_TABLE_NAME, ESNContactsInfo.COLUMN_USER_MUID + " =?",
                        new String[]{String.valueOf(muserId)});
                cv.put(ESNContactsInfo.COLUMN_USER_MUID, muserId);
                ret = db.insert(ESNContactsInfo.USER_TABLE_NAME, null, cv);
            } else {
                ret = db.update(ESNContactsInfo.USER_TABLE_NAME, cv, ESNContactsInfo.COLUMN_USER_MUID + " =? ",
                        new String[]{String.valueOf(muserId)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Stores the address as both name and email, so lists show the address as the display name. No
     * muid is put, so the row carries that column's default and is not reached by queryUserById's
     * muid lookup.
     */
    public static long addExternalUser(String email) {
        final SQLiteDatabase db = getDatabase();

        ContentValues cv = new ContentValues();

        cv.put(ESNContactsInfo.COLUMN_USER_NAME, email);
        cv.put(ESNContactsInfo.COLUMN_USER_EMAIL, email);

        // Returns the row id from replace, or -1 if it fails.
        long ret = db.replace(ESNContactsInfo.USER_TABLE_NAME, null, cv);

        return ret;
    }


    /**
     * Looks up rows by muid and builds a UserData from the first row only. It returns null when no
     * row matches.
     */
    public static UserData queryUserById(int id) {
        SQLiteDatabase db = getDatabase();

        UserData user = null;

        Cursor cursor = null;
        try {

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM ").append(ESNContactsInfo.USER_TABLE_NAME);
            sql.append(" WHERE ").append(ESNContactsInfo.COLUMN_USER_MUID).append(" = ").append(id);

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                int muid = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_MUID));
                int uid = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_UID));
                String uname = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_NAME));
                String avatars = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_AVATAR));
                // A stored avatar text such as "a.png,b.png" becomes a two-item array. A NULL
                // avatar stays a null array, unlike loadMembersCacheData, which gives an empty
                // one.
                String[] savatars = avatars == null ? null : avatars.split(",");
                String pname = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_PINYIN));
                int follow = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_FOLLOW));
                // The phone is read as text and comes back as stored. A NULL phone gives an empty
                // string.
                String mobilePhone = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_PHONE));
                int deptId = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DEPT_ID));
                String deptName = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DEPT_NAME));
                String sex = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_SEX));
                String duty = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DUTY));
                String email = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_EMAIL));
                String desc = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DESCRIPTION));
                String isAdmin = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_IS_ADMIN));

                // This reader alone passes update_time on, through the newInstance overload that
                // takes it. A NULL value reads as 0.
                long lastUpdateTime = cursor.getLong(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_UPDATE_TIME));

                user = UserData.newInstance(muid, uid, uname, savatars, pname, follow, mobilePhone == null ? "" : mobilePhone, deptId, deptName, sex, duty, email, desc,
                        isAdmin, lastUpdateTime);
            }
        } catch (JSONException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }


    public static int queryContactCount() {
        SQLiteDatabase db = getDatabase();

        int count = 0;

        Cursor cursor = null;
        try {
            StringBuilder sql = new StringBuilder();
            // COUNT(*) always yields exactly one row, so the first column of the first row is the
            // total. Rows added by addExternalUser are counted too.
            sql.append("SELECT COUNT(*) AS count ");
            sql.append("FROM ").append(ESNContactsInfo.USER_TABLE_NAME);

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }


    /**
     * With a null or empty constraint, the selection stays null and every user row is returned.
     */
    public static List<UserData> loadMembersCacheData(String constraint) {
        SQLiteDatabase db = getDatabase();

        String strSelection = null;
        String[] strArgs = null;
        if (!TextUtils.isEmpty(constraint)) {
            strSelection = ESNContactsInfo.COLUMN_USER_NAME + " like ? "
                    + "OR " + ESNContactsInfo.COLUMN_USER_PINYIN + " like ?";
            // The constraint is wrapped in % on both sides, so "li" matches any name or pinyin
            // containing "li". SQLite's LIKE ignores ASCII case, and any % or _ inside the
            // constraint works as a wildcard.
            strArgs = new String[]{"%" + constraint + "%", "%" + constraint + "%"};
        }

        Cursor cursor = db.query(ESNContactsInfo.USER_TABLE_NAME, null, strSelection, strArgs, null, null, null);

        List<UserData> users = null;
        try {
            users = new ArrayList<UserData>();

            if (cursor != null && cursor.getCount() > 0) {
                // A fresh cursor starts before the first row, so moveToNext visits every row from
                // the first.
                while (cursor.moveToNext()) {
                    int muid = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_MUID));
                    int uid = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_UID));
                    String uname = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_NAME));
                    String avatars = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_AVATAR));
                    String[] savatars = new String[0];
                    if (!TextUtils.isEmpty(avatars)) {
                        avatars = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_AVATAR));
                        savatars = avatars.split(",");
                    }
                    String pname = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_PINYIN));
                    int follow = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_FOLLOW));
                    // The phone is read as a number and then made text with "" + mobilePhone. A
                    // NULL phone becomes "0", non-numeric text becomes "0", and a stored "0123"
                    // comes back as "123".
                    long mobilePhone = cursor.getLong(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_PHONE));
                    int deptId = cursor.getInt(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DEPT_ID));
                    String deptName = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DEPT_NAME));
                    String sex = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_SEX));
                    String duty = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DUTY));
                    String email = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_EMAIL));
                    String desc = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_USER_DESCRIPTION));
                    String isAdmin = cursor.getString(cursor.getColumnIndex(ESNContactsInfo.COLUMN_IS_ADMIN));


                    // This newInstance overload takes no update time, so update_time is not read
                    // here.
                    users.add(UserData.newInstance(muid, uid, uname, savatars, pname, follow, "" + mobilePhone, deptId, deptName, sex, duty,
                            email, desc, isAdmin));
                }
            }
        } catch (JSONException e) {
            // One failing row discards the whole list: the caller gets null, not the users read so
            // far.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Without a JSON error the list is never null. It is empty when nothing matches.
        return users;
    }
}
