/*
 * Stores read counts for group-chat messages in the muc_read_state table, reached through two URI
 * shapes: the whole table, and one row selected by its numeric _id. insert requires packetId,
 * userid and chatGroupId. MessageDBTable's join matches those same three columns against pid,
 * self_id and group_chat_id, so read counts show up beside each chat message. Each call takes its
 * database from the shared BaseSqLiteOpenHelper, and onCreate must have built the table before any
 * other call.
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
 * 群聊消息已读未读数据库表操作类.
 */

public class MucMessageReadStateDBTable extends YYIMDBTable {

    /**
     * A separate authority from the chats table, so URIs built here never match MessageDBTable's
     * matcher, nor its URIs this one.
     */
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.muc.readstate";

    /**
     * Match codes start at 0 here; NO_MATCH is -1, so 0 still stands apart from an unmatched URI.
     */
    private static final int STATES = 0;

    private static final int STATES_ID = 1;

    private static final UriMatcher URI_MATCHER;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/muc_read_state");

    /**
     * insert checks only that each key is present; a key stored as null passes.
     */
    public static final String[] REQUIRED_COLUMNS = {"packetId", "userid", "chatGroupId"};

    /**
     * statRead, occupantCount and readcount are the three columns MessageDBTable's join projection
     * reads through the muc_read_state. prefix.
     */
    public static final String[] ALL_COLUMNS = {"packetId", "chatGroupId", "userid", "occupantCount", "readcount",
            "statRead"};

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "muc_read_state", STATES);
        URI_MATCHER.addURI(AUTHORITY, "muc_read_state/#", STATES_ID);
    }

    /**
     * e.g. tableColumn("userid") gives muc_read_state.userid, one of the names MessageDBTable uses
     * in its join condition.
     */
    public static String tableColumn(String column) {
        return "muc_read_state." + column;
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no unique index, so repeated inserts for the same packetId, userid and
        // chatGroupId add further rows, and the left join in MessageDBTable then returns one chats
        // row for each match.
        db.execSQL("CREATE TABLE muc_read_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, packetId TEXT, chatGroupId TEXT, userid TEXT, readcount INTEGER, statRead INTEGER, occupantCount INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != STATES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // A null values argument becomes an empty set and fails on packetId, the first required
        // key.
        ContentValues newValues = (values != null) ? new ContentValues(values) : new ContentValues();
        for (String colName : REQUIRED_COLUMNS) {
            if (newValues.containsKey(colName) == false) {
                YYIMLogger.i("Missing column: " + colName);
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Passed as the null-column hack, which SQLite only consults for an empty values set; the
        // required-key check keeps such a set from getting this far.
        String orderBy = "jid";
        long rowID = db.insert("muc_read_state", orderBy, newValues);
        if (rowID >= 0) {
            Uri insertedChatState = ContentUris.withAppendedId(CONTENT_URI, rowID);
            return insertedChatState;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case STATES:
                qb.setTables("muc_read_state");
                break;
            case STATES_ID:
                qb.setTables("muc_read_state");
                // The # pattern limits the segment to digits, giving e.g. _id=3, which the builder
                // ANDs with the caller's selection.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // There is no default order here, so a null sortOrder leaves the row order to SQLite.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c == null) {
            YYIMLogger.i("FileProvider.query: failed");
        } else {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = URI_MATCHER.match(uri);
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (match) {
            case STATES:
                // Unlike MessageDBTable.update, exceptions from db.update are not caught and reach
                // the caller.
                count = db.update("muc_read_state", values, selection, selectionArgs);
                break;
            case STATES_ID:
                // The row id limits the update, ANDed with the caller's selection if any.
                count = db.update("muc_read_state", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(uri.getPathSegments().get(1)), selection),
                        selectionArgs);
                break;
            default:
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
            case STATES:
                count = db.delete("muc_read_state", selection, selectionArgs);
                break;
            case STATES_ID:
                // Segment 3 with selection readcount=? gives _id=3 AND (readcount=?); the
                // parentheses keep the id filter binding on the whole caller clause.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    selection = "_id=" + segment;
                } else {
                    selection = "_id=" + segment + " AND (" + selection + ")";
                }
                count = db.delete("muc_read_state", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        return count;
    }
}
