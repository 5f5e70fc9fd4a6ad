/*
 * Stores per-user settings for one-to-one chats, a top flag and a disturb flag keyed by user id
 * and chat id, behind content-provider style calls. URI_MATCHER separates whole-table URIs from
 * single-row id URIs, and each method applies that to the shared BaseSqLiteOpenHelper database.
 * Insert demands a user and chat id but leaves both flags optional. Whole-table queries fall back
 * to _id order when the caller gives no sort.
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
 * 创建单聊扩展信息表
 */

public class ChatExtraDBTable extends YYIMDBTable {

    /**
     * The authority under which both registered paths are matched.
     */
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.ChatExtra";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + "chat_extra");
    /**
     * Match codes for the table URI and the id URI.
     */
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final UriMatcher URI_MATCHER;

    // The default sort order for this table
    public static final String DEFAULT_SORT_ORDER = "_id";


    /**
     * insert accepts a row only when both keys are present; chat_top and chat_disturb may be left
     * out.
     */
    public static final String[] REQUIRED_COLUMNS = {
            "chat_id",
            "user_id",
    };

    /**
     * The four data columns of the schema in onCreate, without _id.
     */
    public static final String[] ALL_COLUMNS = {
            "user_id",
            "chat_id",
            "chat_disturb",
            "chat_top"
    };

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chat_extra", CONTACTS);
        // .../chat_extra matches CONTACTS; .../chat_extra/3 matches CONTACT_ID, because # accepts
        // a digits-only segment.
        URI_MATCHER.addURI(AUTHORITY, "chat_extra" + "/#", CONTACT_ID);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The flags are INTEGER columns and receive NULL when an insert leaves them out. Nothing
        // stops two rows for the same user and chat.
        db.execSQL("CREATE TABLE " + "chat_extra" + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id" + " TEXT,"
                + "chat_id" + " TEXT,"
                + "chat_top" + " INTEGER,"
                + "chat_disturb" + " INTEGER"
                + ");");
    }

    /**
     * Leaves the table unchanged for every version pair.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int getDbVersion() {
        // Version 0 is what this table reports to its base class.
        return 0;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {

        SQLiteDatabase sqlDB = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
            case CONTACTS:
                count = sqlDB.delete("chat_extra", where, whereArgs);
                break;
            case CONTACT_ID:
                // With id 3 and where "chat_id=?", the clause becomes "_id=3 AND (chat_id=?)";
                // with an empty where, it is "_id=3".
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = sqlDB.delete("chat_extra", where, whereArgs);
                break;
            default:
                // Unknown URIs throw here.
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Inserts go only through the table URI; an id URI is rejected before any database work.
        if (URI_MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // A copy is checked and written, so the caller's values stay as they were; null becomes an
        // empty set that fails the check.
        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();

        // Make sure that the required fields are all set
        for (String colName : REQUIRED_COLUMNS) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);

            }
        }

        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // "chat_id" is the null-column argument, which only matters for an empty set. The
        // required-column check already rules that out.
        long rowId = db.insert("chat_extra", "chat_id", values);

        // A -1 row id from insert signals failure and is thrown as an SQLException.
        if (rowId < 0) {

            throw new SQLException("Failed to insert row into " + uri);
        }

        // For example, row 8 gives CONTENT_URI followed by "/8".
        return ContentUris.withAppendedId(CONTENT_URI, rowId);

    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(url);
        switch (match) {

            case CONTACTS:
                qb.setTables("chat_extra");
                break;
            case CONTACT_ID:
                qb.setTables("chat_extra");
                qb.appendWhere("_id=");
                // The builder ANDs this id term with any caller selection.
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);

        }

        // Only a whole-table query gets the default _id order; an id query keeps an empty sort
        // order, since it selects at most one row.
        if (TextUtils.isEmpty(sortOrder) && match == CONTACTS) {
            sortOrder = DEFAULT_SORT_ORDER;
        }

        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = qb.query(db, projectionIn, selection, selectionArgs,
                null /* no group */, null /* no filter */, sortOrder);

        if (cursor == null) {

            YYIMLogger.i("RosterInviteProvider.query: failed");

        } else {

            // Registers the cursor to be told of changes notified on this URI.
            cursor.setNotificationUri(getContext().getContentResolver(), url);
        }

        // Null when the query failed; that case is only logged.
        return cursor;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case CONTACTS:
                count = db.update("chat_extra", values,
                        where, whereArgs);
                break;
            case CONTACT_ID:
                // The id is parsed with JUMPHelper.safeParseLong and ANDed with any caller
                // selection.
                String segment = url.getPathSegments().get(1);
                count = db.update("chat_extra", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(segment), where), whereArgs);
                break;
            default:
                // Throws UnsupportedOperationException, unlike the IllegalArgumentException that
                // the other methods throw for unknown URIs.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    public static String tableColumn(String type) {
        // For example, chat_top gives chat_extra.chat_top.
        return "chat_extra" + "." + type;
    }
}
