/*
 * Stores the members of chat groups in a local SQLite table, one row per group and member, and
 * reads them back for lists and searches. Rows are written by batchInsert and updateGroupMember,
 * both keyed by the group id joined to the member id with an underscore. The query methods read
 * them back: they filter by group, optionally match a name or pinyin substring, sort by key then
 * pinyin, and page with SQL LIMIT. Each row read is turned into a UserData through a JSONObject of
 * its columns, then refreshed with the name, avatar and update time from the contacts store.
 * Methods that touch the table fetch the database from GroupMemberDbHelper on each call, so no
 * connection is kept here.
 */
package com.galnovex.sns.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.ESNContactsInfo;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.sns.im.entity.GroupMemberList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing BaseColumns brings in the _ID and _COUNT names; the constants below name the
 * columns of the member table.
 */
public class GroupMemberInfo implements BaseColumns {

    public static final int GROUPMEMBER_DB_VERSION = 7;

    public static final String GROUP_MEMBER_DB_NAME = "group_member_db";

    // Table  name
    public static final String TABLE_MEMBER = "table_group_member";

    /**
     * Identity of a row: the group id, an underscore and the member id, e.g. group "12" and member
     * 34 give "12_34"; the delete in updateGroupMember and its update fallback match on it.
     */
    public static final String ID = "group_member_id";
    public static final String IS_ADMIN = "is_admin";
    public static final String GID = "gid";
    /**
     * Row kind; the split readers treat "1" as a plain member and "3" as an admin,
     * queryMemberListWithoutCreater leaves out 2, and queryMemberListByType filters on it.
     */
    public static final String TYPE = "type";
    public static final String MEMBER_ID = "member_id";
    public static final String NAME = "name";
    public static final String AVATAR = "avatar";
    public static final String EMAIL = "email";
    public static final String PINYIN = "pinyin";
    /**
     * Sort key; every list query orders by it first and by pinyin second, and queryMaxKey reads
     * its maximum.
     */
    public static final String KEY = "key";
    public static final String MOBILE = "mobile";
    public static final String MOBILE_VISIBLE = "mobile_visible";

    /**
     * 获取成员列表，结构返回为HashMap,key为 “admin” 和 “member” 来表示是否为管理员类型
     *
     * @param gid        群id
     * @param limitCount page  每页条数
     * @param query      查询字符串或apinyin 方便查询成员
     * @return
     */
    public static HashMap<String, List<UserData>> queryMemberList(int gid, int limitCount, String query) {
        // Builds one query for the group, adds a name-or-pinyin LIKE filter only when query is
        // non-empty, and splits the rows into admins and members by their type column.
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        Cursor cursor = null;
        List<UserData> members = new ArrayList<>();
        List<UserData> admins = new ArrayList<>();
        String where = "";
        String[] args = null;
        // The int gid is joined into the SQL text directly, while the search string is bound
        // through ? placeholders; e.g. query "li" binds "%li%" to both the name and the pinyin
        // test.
        if (TextUtils.isEmpty(query)) {
            where = " where " + GID + "=" + gid;
        } else {
            where = " where " + GID + "=" + gid + " AND (" + NAME + " like ? OR " + PINYIN + " like ?)";
            args = new String[]{"%" + query + "%", "%" + query + "%"};
        }

        try {
            StringBuffer s = new StringBuffer();
            // The offset is always 0, so limitCount is the total number of rows wanted, e.g. 50
            // gives " limit 0,50".
            s.append("select * from ").append(TABLE_MEMBER).append(where)
                    .append(" order by " + KEY + " ASC," + PINYIN + " ASC")
                    .append(" limit ").append("0,").append(limitCount);

            cursor = db.rawQuery(s.toString(), args);

            // Target list for the current row; a row whose type is neither "1" nor "3" is added to
            // whatever list an earlier row picked, or to this local list, which is not returned.
            List<UserData> users = new ArrayList<>();
            while (cursor.moveToNext()) {
                if (cursor != null) {
                    JSONObject jsonObject = new JSONObject();
                    // Every column except type becomes a JSON string field named after the column,
                    // which UserData.newInstance then reads.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        if (TYPE.equals(name)) {
                            String string = cursor.getString(i);
                            if ("1".equals(string)) {
                                users = members;
                            } else if ("3".equals(string)) {
                                users = admins;
                            }
                        } else {
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    UserData data = UserData.newInstance(jsonObject);
                    // Name, avatar and update time are overwritten from the contacts table before
                    // the row is kept.
                    users.add(getUpdatedUser(data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Both keys are always present, holding empty lists when nothing matched.
        HashMap<String, List<UserData>> info = new HashMap<>();
        info.put("admin", admins);
        info.put("member", members);
        return info;
    }


    /**
     * Same filtering and row splitting as queryMemberList, but paged: page is zero-based, so page
     * 2 with limit 20 produces " limit 40,20", which returns rows 41 to 60 of the sorted result.
     * The two lists come back wrapped in a GroupMemberList.
     */
    public static GroupMemberList queryGroupMemberList(int gid, int page, int limit, String query) {
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        Cursor cursor = null;
        List<UserData> members = new ArrayList<>();
        List<UserData> admins = new ArrayList<>();
        String where = "";
        String[] args = null;
        if (TextUtils.isEmpty(query)) {
            where = " where " + GID + "=" + gid;
        } else {
            where = " where " + GID + "=" + gid + " AND (" + NAME + " like ? OR " + PINYIN + " like ?)";
            args = new String[]{"%" + query + "%", "%" + query + "%"};
        }

        try {
            StringBuffer s = new StringBuffer();
            s.append("select * from ").append(TABLE_MEMBER).append(where)
                    .append(" order by " + KEY + " ASC," + PINYIN + " ASC")
                    .append(" limit ").append(page * limit).append(",").append(limit);

            cursor = db.rawQuery(s.toString(), args);

            List<UserData> users = new ArrayList<>();
            while (cursor.moveToNext()) {
                if (cursor != null) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        if (TYPE.equals(name)) {
                            String string = cursor.getString(i);
                            if ("1".equals(string)) {
                                users = members;
                            } else if ("3".equals(string)) {
                                users = admins;
                            }
                        } else {
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    UserData data = UserData.newInstance(jsonObject);
                    users.add(getUpdatedUser(data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HashMap<String, List<UserData>> info = new HashMap<>();
        info.put("admin", admins);
        info.put("member", members);

        GroupMemberList list = new GroupMemberList();
        list.setAdmins(admins);
        list.setMembers(members);
        return list;
    }

    /**
     * 获取成员列表(去掉创建者)
     *
     * @param gid        群id
     * @param limitCount page  每页条数
     * @param query      查询字符串或apinyin 方便查询成员
     * @return
     */
    public static List<UserData> queryMemberListWithoutCreater(String gid, int limitCount, String query) {
        // Returns one flat list for the group that leaves out rows of type 2. Here gid is bound as
        // a parameter, so the argument array grows from one to three values when a search string
        // is given.
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        Cursor cursor = null;
        List<UserData> members = new ArrayList<>();
        String where = " where " + GID + "=? AND " + TYPE + " !=2";
        String[] args = new String[]{String.valueOf(gid)};
        if (!TextUtils.isEmpty(query)) {
            where = where + " AND " + "(" + NAME + " like ? OR " + PINYIN + " like ?" + ")";
            args = new String[]{String.valueOf(gid), "%" + query + "%", "%" + query + "%"};
        }

        try {
            StringBuffer s = new StringBuffer();
            s.append("select * from ").append(TABLE_MEMBER).append(where)
                    .append(" order by " + KEY + " ASC, " + PINYIN + " ASC")
                    .append(" limit ").append("0,").append(limitCount);

            cursor = db.rawQuery(s.toString(), args);

            while (cursor.moveToNext()) {
                if (cursor != null) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        // The type column is dropped, so the returned UserData carries no row
                        // kind.
                        if (!TYPE.equals(name)) {
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    UserData data = UserData.newInstance(jsonObject);
                    members.add(getUpdatedUser(data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }

    /**
     * @param gid
     * @param type  分组查询 1为成员  3为管理员  4为全部
     * @param limitCount
     * @param query
     * @return
     */
    public static List<UserData> queryMemberListByType(String gid, int type, int limitCount, String query) {
        // type 4 means no type filter; any other value is joined into the SQL as an equality test
        // on the type column.
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        Cursor cursor = null;
        List<UserData> members = new ArrayList<>();
        String where = "";
        String[] args = null;
        if (TextUtils.isEmpty(query)) {
            if (type != 4) {
                where = " where " + GID + "=? AND " + TYPE + " =" + type;
            } else {
                where = " where " + GID + "=?";
            }
            args = new String[]{String.valueOf(gid)};
        } else {
            // With a search string the filter is two OR'ed branches that each repeat the group and
            // type tests, which is why gid is bound twice; e.g. gid "9", type 3 and query "wang"
            // bind ["9","%wang%","9","%wang%"].
            if (type != 4) {
                where = " where (" + GID + "=? AND " + TYPE + " =" + type + " AND " + NAME + " like ?" + ") OR ("
                        + GID + "=? AND " + TYPE + " =" + type + " AND " + PINYIN + " like ?" + ")";
            } else {
                where = " where (" + GID + "=? AND " + NAME + " like ?" + ") OR ("
                        + GID + "=? AND " + PINYIN + " like ?" + ")";
            }
            args = new String[]{String.valueOf(gid), "%" + query + "%", String.valueOf(gid), "%" + query + "%"};
        }

        try {
            StringBuffer s = new StringBuffer();
            s.append("select * from ").append(TABLE_MEMBER).append(where)
                    .append(" order by " + KEY + " ASC, " + PINYIN + " ASC")
                    .append(" limit ").append("0,").append(limitCount);

            cursor = db.rawQuery(s.toString(), args);

            while (cursor.moveToNext()) {
                if (cursor != null) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String name = cursor.getColumnName(i);
                        if (!TYPE.equals(name)) {
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    UserData data = UserData.newInstance(jsonObject);
                    members.add(getUpdatedUser(data));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return members;
    }


    /**
     * Applies an incremental change to one group: removed members are deleted first, then rows for
     * both lists are inserted or updated inside one transaction.
     */
    public static void updateGroupMember(String gid, List<UserData> members, List<UserData> adminList, List<Integer> removeList) {
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        if (removeList != null && removeList.size() > 0) {
            StringBuilder ids = new StringBuilder();
            String[] idArgs = new String[removeList.size()];
            // Builds one placeholder per removed id plus the matching composite ids; removeList
            // [3, 5] in group "7" gives " in (?,?)" with arguments "7_3" and "7_5".
            for (int i = 0; i < removeList.size(); i++) {
                if (i == 0) {
                    ids.append("(");
                }
                idArgs[i] = gid + "_" + String.valueOf(removeList.get(i));
                if (i == removeList.size() - 1) {
                    ids.append("?").append(")");
                } else {
                    ids.append("?").append(",");
                }
            }
            // This delete runs before the transaction begins, so it is committed on its own.
            db.delete(TABLE_MEMBER, ID + " in " + ids.toString(), idArgs);
        }
        db.beginTransaction();
        if (members != null && members.size() > 0) {
            for (UserData member : members) {
                ContentValues values = new ContentValues();
                values.put(ID, gid + "_" + member.getId());
                values.put(MEMBER_ID, member.getId());
                values.put(IS_ADMIN, member.getIs_admin());
                values.put(GID, gid);
                values.put(TYPE, 3);
                values.put(KEY, member.getKey());
                values.put(NAME, member.getName());
                values.put(AVATAR, Util.avatarsToString(member.getAvatars()));
                values.put(PINYIN, member.getPname());
                values.put(EMAIL, member.getEmail());
                values.put(MOBILE, member.getMobilePhone());
                values.put(MOBILE_VISIBLE, member.getMobileVisible());
                // With CONFLICT_IGNORE a clashing row makes the insert return -1, and the update
                // below then rewrites that row by its composite id; this gives insert-or-update
                // without deleting the row.
                int id = (int) db.insertWithOnConflict(TABLE_MEMBER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    db.update(TABLE_MEMBER, values, ID + " = ?", new String[]{gid + "_" + member.getId()});
                }
            }
        }
        if (adminList != null && adminList.size() > 0) {
            for (UserData member : adminList) {
                ContentValues values = new ContentValues();
                values.put(ID, gid + "_" + member.getId());
                values.put(MEMBER_ID, member.getId());
                values.put(IS_ADMIN, member.getIs_admin());
                values.put(GID, gid);
                values.put(TYPE, 1);
                values.put(KEY, member.getKey());
                values.put(NAME, member.getName());
                values.put(AVATAR, Util.avatarsToString(member.getAvatars()));
                values.put(PINYIN, member.getPname());
                values.put(EMAIL, member.getEmail());
                values.put(MOBILE, member.getMobilePhone());
                values.put(MOBILE_VISIBLE, member.getMobileVisible());
                int id = (int) db.insertWithOnConflict(TABLE_MEMBER, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    db.update(TABLE_MEMBER, values, ID + " = ?", new String[]{gid + "_" + member.getId()});
                }
            }
        }
        // Marking the transaction successful before endTransaction commits all the inserts and
        // updates together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }


    /**
     * 删除群信息
     *
     * @param gid 群组id
     */
    public static void deleteGroup(int gid) {
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        // Removes every member row of the group in one statement.
        db.delete(TABLE_MEMBER, GID + " = ?", new String[]{String.valueOf(gid)});
    }

    public static int queryMemberCount(String gid) {
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        // Stays 0 if the cursor has no rows.
        int count = 0;
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            // COUNT(*) yields one row, aliased as count so it can be looked up by name; the value
            // is read as text and parsed to int.
            sb.append("SELECT COUNT(*) AS count ");
            sb.append("FROM ");
            sb.append(TABLE_MEMBER);
            sb.append(" WHERE ");
            sb.append(GID);
            sb.append(" = ?");
            cursor = db.rawQuery(sb.toString(), new String[]{String.valueOf(gid)});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = Integer.valueOf(cursor.getString(cursor.getColumnIndex("count")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }


    //查询排序后最大Key
    public static int queryMaxKey(String gid) {
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        int key = 0;
        // Takes max(key) over the group's rows; an exception while querying is printed, and 0 is
        // returned.
        String sql = "SELECT max(key) FROM " + TABLE_MEMBER + " WHERE gid=?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(gid)});
            cursor.moveToNext();
            if (cursor != null) {
                key = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }


    /**
     * Looks up the member's contact record by muid. When one exists, its name, avatar and update
     * time are copied onto the given object, which is returned either way.
     */
    private static UserData getUpdatedUser(UserData data) {
        UserData dbData = ESNContactsInfo.queryUserById(data.getMuid());
        if (dbData != null) {
            data.setName(dbData.getName());
            data.setAvatars(dbData.getAvatar());
            data.setUpdateTime(dbData.getUpdateTime());
        }
        return data;
    }


    /**
     * Writes full member lists for a group in one transaction, and returns without opening the
     * database when both lists are null or empty.
     */
    public static void batchInsert(String groupId, List<UserData> adminList, List<UserData> memberList) {
        if ((adminList == null || adminList.size() == 0) && (memberList == null || memberList.size() == 0)) {
            return;
        }
        SQLiteDatabase db = GroupMemberDbHelper.getGroupMemberDb(ESNBaseApplication.getContext());
        db.beginTransaction();
        if (adminList != null && adminList.size() > 0) {
            for (UserData member : adminList) {
                ContentValues values = new ContentValues();
                values.put(ID, groupId + "_" + member.getId());
                values.put(MEMBER_ID, member.getId());
                values.put(IS_ADMIN, member.getIs_admin());
                values.put(GID, groupId);
                // Rows from adminList are stored with type 3 and rows from memberList with type 1,
                // the values the split queries read back as admin and member.
                values.put(TYPE, 3);
                values.put(KEY, member.getKey());
                values.put(NAME, member.getName());
                values.put(AVATAR, Util.avatarsToString(member.getAvatars()));
                values.put(EMAIL, member.getEmail());
                values.put(PINYIN, member.getPname());
                values.put(MOBILE, member.getMobilePhone());
                values.put(MOBILE_VISIBLE, member.getMobileVisible());
                // replace removes any row that clashes on a unique or primary key constraint and
                // then inserts the new values, so repeated syncs overwrite rows instead of adding
                // them twice.
                db.replace(TABLE_MEMBER, null, values);
            }
        }

        if (memberList != null && memberList.size() > 0) {
            for (UserData member : memberList) {
                ContentValues values = new ContentValues();
                values.put(ID, groupId + "_" + member.getId());
                values.put(MEMBER_ID, member.getId());
                values.put(IS_ADMIN, member.getIs_admin());
                values.put(GID, groupId);
                values.put(TYPE, 1);
                values.put(KEY, member.getKey());
                values.put(NAME, member.getName());
                values.put(AVATAR, Util.avatarsToString(member.getAvatars()));
                values.put(EMAIL, member.getEmail());
                values.put(PINYIN, member.getPname());
                values.put(MOBILE, member.getMobilePhone());
                values.put(MOBILE_VISIBLE, member.getMobileVisible());
                db.replace(TABLE_MEMBER, null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Builds a database name scoped to the current user and qz id, e.g. user "u1" and qz "q2" give
     * "u1_q2_group_member_db".
     */
    public static String getDBName() {
        return UserInfoManager.getInstance().getMuserId() + "_" +
                UserInfoManager.getInstance().getQzId() + "_" + GROUP_MEMBER_DB_NAME;
    }


}
