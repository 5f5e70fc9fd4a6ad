/*
 * Serves the chats message table through content-provider style calls, dispatching on three URI
 * shapes registered in a static UriMatcher: the whole table, one row by numeric _id, and the table
 * left-joined with the group read-state table. Every operation takes its database from the shared
 * BaseSqLiteOpenHelper instance obtained through getContext(), so this class holds no connection
 * of its own. onCreate must have built the chats table before insert, query, update or delete can
 * use it. The join URI also needs the muc_read_state table that MucMessageReadStateDBTable
 * creates. Only the whole-table URI accepts inserts, and the join URI is served by query alone.
 */
package com.galnovex.sns.im.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

/**
 * 聊天消息表
 */

public class MessageDBTable extends YYIMDBTable {

    /**
     * Authority shared by every URI this class builds and matches; a URI under any other authority
     * matches no code, so each of insert, query, update and delete rejects it with an exception.
     */
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.Chats";

    /**
     * Match codes returned by URI_MATCHER: 1 for the chats path, 2 for chats followed by a digit
     * segment, 3 for the join path; anything else yields UriMatcher.NO_MATCH, which is -1.
     */
    private static final int CHATS = 1;

    private static final int CHAT_ID = 2;

    private static final int CHAT_JOIN = 3;

    /**
     * Applied by query only to plain chats URIs; the join URI needs chats._id instead, because
     * both joined tables have an _id column and a bare _id would be ambiguous.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    public static final String JOIN_CHAT_EXTRA = "chats_join_chat_extra";

    /**
     * join表 chat.id = chat_ext.id(group_chat_id,self_id,pid)
     */
    public static final String TABLE_NAME_CHAT_JOIN_EXTRA = "chats left join muc_read_state on ("
            + MessageDBTable.tableColumn("group_chat_id") + " = " + MucMessageReadStateDBTable
            .tableColumn("chatGroupId")
            + " and " + MessageDBTable.tableColumn("self_id") + " = " + MucMessageReadStateDBTable
            .tableColumn("userid")
            + " and " + MessageDBTable.tableColumn("pid") + " = " + MucMessageReadStateDBTable
            .tableColumn("packetId")
            + " )";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

    public static final Uri CONTENT_URI_JOIN_EXTRA = Uri.parse("content://" + AUTHORITY + "/" + JOIN_CHAT_EXTRA);

    private static final UriMatcher URI_MATCHER;

    /**
     * insert checks only that each of these keys is present in the values; a key stored with a
     * null value still passes.
     */
    public static final String[] REQUIRED_COLUMNS = {"self_id", // 自己的jid
            "group_chat_id", // 群聊天Id，如果是群聊必须有值
            "opposite_id", // 与自己消息来往的jid，
            "date", // 时间
            "direction", // 消息方向
            "message", // 文字消息
            // 可以有data(图片，文件，语音，视频等)
    };

    static {
        // The # wildcard matches digit-only segments, so a CHAT_ID URI always carries a numeric id
        // in path segment 1, after the chats segment at index 0.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chats", CHATS);
        URI_MATCHER.addURI(AUTHORITY, "chats/#", CHAT_ID);
        URI_MATCHER.addURI(AUTHORITY, JOIN_CHAT_EXTRA, CHAT_JOIN);
    }

    /**
     * Projection for plain chats queries; names stay unprefixed because only one table is read.
     */
    public static final String[] ALL_COLUMNS = {"UUID", // 消息大唯一标识，跨时间，地点唯一，代表该条消息
            "_id", // 唯一标识ID，消息自增唯一，
            "pid", // 该条消息唯一，历史消息的每一条唯一
            "self_id", // 自己jid
            "opposite_id", // 对方jid
            "group_chat_id", // 在群聊天中，代表该群的JID，否则为null
            "direction", // 发送或者接收
            "message", // 消息
            "status", // 已读还是未读
            "res_status", // 资源的发送状态
            "specific_status", // 特殊状态，如撤销消息
            "type", // 资源的分类，比如图片，语音等，
            // 撤销、转发、回复文件等是复合消息
            "chat_type", // 单聊、群聊、讨论组、公众号
            "res_local", // 本地资源位置，比如本地图片Uri或者语音Uri等
            "res_thumb_local", // 本地缩略图资源位置
            "date", // 该消息时间
            "res", // 资源名字，取决于TYPE
            "res_original_local", // 原始文件或者除小图和大图之外的资源文件
            "ISAT", "COMMON_VERSION", // 普通消息版本
            "BIG_GROUP_VERSION", // 大群组消息版本
            "KEYINFO", // 消息的密钥信息
            "app_key", // 发给或者发自哪个应用
            "esn_pending_state", // 当前esn安全状态
            "SESSION_VERSION", // 会话版本
            "revoke_user_id" // 撤销的人员ID
    };

    /**
     * Projection for the join URI: _id must carry the chats. prefix because muc_read_state also
     * has an _id column, and the last three entries come from the read-state row, which the left
     * join leaves null when a message has no matching row.
     */
    public static final String[] ALL_COLUMNS_JOIN_EXTRA = {tableColumn("UUID"), // 消息大唯一标识，跨时间，地点唯一，代表该条消息
            tableColumn("_id"), // 唯一标识ID，消息自增唯一，
            tableColumn("pid"), // 该条消息唯一，历史消息的每一条唯一
            "self_id", // 自己jid
            "opposite_id", // 对方jid
            tableColumn("group_chat_id"), // 在群聊天中，代表该群的JID，否则为null
            "direction", // 发送或者接收
            "message", // 消息
            "status", // 已读还是未读
            "res_status", // 资源的发送状态
            "specific_status", // 特殊状态，如撤销消息
            "type", // 资源的分类，比如图片，语音等，
            // 撤销、转发、回复文件等是复合消息
            "chat_type", // 单聊、群聊、讨论组、公众号
            "res_local", // 本地资源位置，比如本地图片Uri或者语音Uri等
            "res_thumb_local", // 本地缩略图资源位置
            "date", // 该消息时间
            "app_key", // 发给或者发自哪个应用
            "res", // 资源名字，取决于TYPE
            "res_original_local", // 原始文件或者除小图和大图之外的资源文件
            "ISAT", "COMMON_VERSION", // 普通消息版本
            "BIG_GROUP_VERSION", // 大群组消息版本
            "KEYINFO", // 消息的密钥信息
            "esn_pending_state", // 当前esn安全状态
            "SESSION_VERSION", // 会话版本
            "revoke_user_id", // 撤销的人员ID
            MucMessageReadStateDBTable.tableColumn("statRead"),
            MucMessageReadStateDBTable.tableColumn("occupantCount"),
            MucMessageReadStateDBTable.tableColumn("readcount")};

    /**
     * Log tag for the database errors that update catches.
     */
    private final String TAG = "MessageDBTable";

    /**
     * Qualifies a column with the chats table name, e.g. tableColumn("_id") gives chats._id, as
     * needed wherever a bare name would be ambiguous in the join.
     */
    public static String tableColumn(String column) {
        return "chats." + column;
    }

    public static Uri getContentURI(int id) {
        return Uri.parse("content://" + AUTHORITY + "/chats/" + String.valueOf(id));
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT,pid TEXT,self_id TEXT,group_chat_id TEXT,opposite_id TEXT,direction INTEGER,message TEXT,status INTEGER,res_status INTEGER,specific_status INTEGER,type INTEGER,res_local TEXT,res_thumb_local TEXT,res_original_local TEXT,chat_type TEXT,app_key TEXT,res TEXT,UUID TEXT,ISAT INTEGER,esn_pending_state INTEGER,COMMON_VERSION INTEGER,BIG_GROUP_VERSION INTEGER,CUSTOM_CONTENT_TYPE INTEGER,KEYINFO TEXT, SESSION_VERSION INTEGER,date INTEGER,revoke_user_id TEXT);");
        // A conversation pair may hold each pid only once; inserting a second row with the same
        // self_id, opposite_id and pid breaks this index, and SQLiteDatabase.insert reports that
        // as -1.
        db.execSQL("CREATE UNIQUE INDEX idx_message_unique ON chats (self_id,opposite_id,pid);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != CHATS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // A null values argument becomes an empty set, which then fails the check below on
        // self_id, the first required key.
        ContentValues newValues = (values != null) ? new ContentValues(values) : new ContentValues();
        for (String colName : REQUIRED_COLUMNS) {
            if (newValues.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // date is passed as the null-column hack, which only matters for an empty values set; the
        // required-column check already rules that out here.
        long rowID = db.insert("chats", "date", newValues);
        // A -1 from insert, e.g. for a duplicate (self_id, opposite_id, pid), is raised as an
        // SQLException instead of returning a URI.
        if (rowID >= 0) {
            Uri chat = ContentUris.withAppendedId(CONTENT_URI, rowID);
            return chat;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                qb.setTables("chats");
                break;
            case CHAT_ID:
                qb.setTables("chats");
                // The segment is digits only, so appending it raw gives e.g. _id=42, and
                // SQLiteQueryBuilder ANDs that clause with any selection the caller passes.
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case CHAT_JOIN:
                // The join URI has no id form; callers narrow it through selection, qualifying
                // ambiguous names with tableColumn.
                qb.setTables(TABLE_NAME_CHAT_JOIN_EXTRA);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        String orderBy;
        // Null or empty sortOrder falls back to DEFAULT_SORT_ORDER, with _id table-prefixed for
        // the join.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = URI_MATCHER.match(uri) == CHAT_JOIN ? tableColumn("_id") + " ASC" : DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null projection selects every column of the table or the join; grouping and having are
        // never used.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        if (c == null) {
            YYIMLogger.i("MessageProvider query failed!");
        } else {
            // Tell the cursor what uri to watch, so it knows when its source
            // data changes
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        String finalSelection;
        int count;
        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                // No database exception escapes update: on failure it logs and reports 0 rows, the
                // same result as a selection that matched nothing.
                try {
                    count = db.update("chats", values, selection, selectionArgs);
                } catch (Exception e) {
                    count = 0;
                    YYIMLogger.e(TAG, e.getMessage(), e);
                }
                break;
            case CHAT_ID:
                // With an id of 42 and a selection of status=?, the clause becomes _id=42 and
                // (status=?); the parentheses stop an OR in the caller's selection from widening
                // the update past that row.
                long id = JUMPHelper.safeParseLong(uri.getPathSegments().get(1));
                finalSelection = "_id=" + id;
                if (!TextUtils.isEmpty(selection)) {
                    finalSelection += " and (" + selection + ")";
                }
                try {
                    count = db.update("chats", values, finalSelection, selectionArgs);
                } catch (Exception e) {
                    count = 0;
                    YYIMLogger.e(TAG, e.getMessage(), e);
                }
                break;
            default:
                // The join URI is read-only here, so update rejects it along with any unmatched
                // URI.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case CHATS:
                // A null selection deletes every row; unlike update, delete lets database
                // exceptions reach the caller.
                count = db.delete("chats", selection, selectionArgs);
                break;
            case CHAT_ID:
                // The digit segment is spliced in raw, so segment 5 with selection type=? gives
                // _id=5 AND (type=?).
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + segment;
                } else {
                    selection = "_id=" + segment + " AND (" + selection + ")";
                }
                count = db.delete("chats", selection, selectionArgs);
                break;
            default:
                // The join URI and unknown URIs are rejected with IllegalArgumentException, not
                // with the UnsupportedOperationException that update throws.
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        return count;
    }
}
