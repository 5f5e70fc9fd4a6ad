/*
 * Opens the group member database and keeps one writable SQLiteDatabase for the whole process in a
 * static field. getGroupMemberDb creates it lazily with double-checked locking on the class, and
 * clearInstance drops the cached reference so that the next call opens a fresh helper. onCreate
 * defines table_group_member, keyed by a text group_member_id. A version increase drops the table
 * and rebuilds it empty.
 */
package com.galnovex.sns.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.chaoke.base.esn.util.MLog;

/**
 * 群成员数据库
 */
public class GroupMemberDbHelper extends SQLiteOpenHelper {
    private final static String TAG = GroupMemberDbHelper.class.getSimpleName();
    /**
     * volatile makes a fully opened database visible to other threads without their entering the
     * lock, which the double-checked read in getGroupMemberDb relies on.
     */
    private static volatile SQLiteDatabase groupMemberDb;

    private GroupMemberDbHelper(Context context) {
        // Schema version 7: a database stored with a lower version goes through onUpgrade and
        // loses its rows.
        this(context, GroupMemberInfo.getDBName(), null, 7);
    }

    public GroupMemberDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // must call clearInstance if drop table or delete table content
    public static SQLiteDatabase getGroupMemberDb(Context context) {
        SQLiteDatabase db = groupMemberDb;
        if (db == null) {
            synchronized (GroupMemberDbHelper.class) {
                // Read again under the lock, because another thread may have opened the database
                // between the first check and taking the lock.
                db = groupMemberDb;
                if (db == null) {
                    // Only the Context of the first successful call is used; later contexts are
                    // ignored until clearInstance resets the field.
                    db = groupMemberDb = new GroupMemberDbHelper(context).getWritableDatabase();
                }
            }
        }
        return db;
    }

    public static synchronized void clearInstance() {
        // Only the reference is cleared; the next getGroupMemberDb builds a new helper and opens
        // the database again.
        groupMemberDb = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ")
                .append("table_group_member")
                .append(" (")
                .append("group_member_id")
                .append(" TEXT PRIMARY KEY, ")
                .append("member_id")
                .append(" INTEGER, ")
                .append("is_admin")
                .append(" TEXT, ")
                .append("gid")
                .append(" INTEGER, ")
                .append("type")
                .append(" INTEGER, ")
                .append("name")
                .append(" TEXT, ")
                .append("key")
                .append(" TEXT, ")
                .append("avatar")
                .append(" TEXT, ")
                .append("email")
                .append(" TEXT, ")
                .append("pinyin")
                .append(" TEXT, ")
                .append("mobile_visible")
                .append(" TEXT, ")
                .append("mobile")
                .append(" TEXT ")
                .append(");");
        db.execSQL(sql.toString());
    }

    /**
     * 删除表，并将其清空
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MLog.w(TAG,
                "Upgrading  contacts database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Only a rising version rebuilds; if the versions are equal, nothing is dropped.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS table_group_member");
            onCreate(db);
        }
    }
}
