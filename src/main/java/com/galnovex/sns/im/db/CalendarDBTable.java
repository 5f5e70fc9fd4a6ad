/*
 * Keeps a calendar_map table that pairs a channel id with an event id, exposed as content-provider
 * style delete, insert, query and update. URI_MATCHER sorts URIs into the whole table or one row
 * addressed by a numeric id. Each method applies that choice to the shared BaseSqLiteOpenHelper
 * database. Insert requires both mapped columns before it writes.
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

public class CalendarDBTable extends YYIMDBTable {
    /**
     * Every URI registered in URI_MATCHER uses this authority.
     */
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.calendar";
    public static final Uri CONTENT_URI = Uri.parse("content://"
            + AUTHORITY + "/" + "calendar_map");
    /**
     * Match codes for the table and single-row URIs.
     */
    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    /**
     * Filled in the static block; any URI it does not know yields NO_MATCH and a thrown exception.
     */
    private static final UriMatcher URI_MATCHER;

    public static final String CHANNEL_ID = "channel_id";
    public static final String EVENT_ID = "event_id";


    /**
     * insert checks that each key is present; the value may still be null.
     */
    public static final String[] REQUIRED_COLUMNS = {
            CHANNEL_ID,
            EVENT_ID,
    };

    /**
     * Holds the same two columns as REQUIRED_COLUMNS.
     */
    public static final String[] ALL_COLUMNS = {
            CHANNEL_ID,
            EVENT_ID,
    };

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // .../calendar_map matches CONTACTS, and .../calendar_map/9 matches CONTACT_ID because #
        // only accepts digits.
        URI_MATCHER.addURI(AUTHORITY, "calendar_map", CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, "calendar_map" + "/#", CONTACT_ID);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // channel_id is TEXT and event_id is INTEGER. Neither has a uniqueness rule, so a channel
        // can map to several events, and the same pair can be stored twice.
        db.execSQL("CREATE TABLE " + "calendar_map" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CHANNEL_ID + " TEXT, " +
                EVENT_ID + " INTEGER" +
                ");");
    }

    /**
     * Performs no migration for any version pair.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int getDbVersion() {
        // Reports version 0 for this table.
        return 0;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {

        SQLiteDatabase sqlDB = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
            case CONTACTS:
                count = sqlDB.delete("calendar_map", where, whereArgs);
                break;
            case CONTACT_ID:
                // For id 9 and where "channel_id=?", the clause becomes "_id=9 AND
                // (channel_id=?)"; without a where, it is just "_id=9".
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = sqlDB.delete("calendar_map", where, whereArgs);
                break;
            default:
                // Unknown URIs, as matched above, throw here.
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Only the whole-table URI may be inserted into; an id URI throws before the database is
        // opened.
        if (URI_MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // The copy keeps the caller's ContentValues unchanged, and null becomes an empty set that
        // then fails the required-column check.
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
        long rowId = db.insert("calendar_map", "chat_id", values);

        // SQLiteDatabase.insert reports failure as -1, which is raised here as an SQLException.
        if (rowId < 0) {

            throw new SQLException("Failed to insert row into " + uri);
        }

        // For example, row 4 returns CONTENT_URI followed by "/4", which matches CONTACT_ID.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);

    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Constructs a new query builder and sets its table name
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(url)) {

            case CONTACTS:
                qb.setTables("calendar_map");
                break;
            case CONTACT_ID:
                qb.setTables("calendar_map");
                // The builder ANDs this id term with the caller's selection.
                qb.appendWhere("_id=");
                qb.appendWhere(url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);

        }

        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();

        // No default sort order is applied, so rows come back in the database's own order unless
        // sortOrder is given.
        Cursor cursor = qb.query(db, projectionIn, selection, selectionArgs,
                null /* no group */, null /* no filter */, sortOrder);

        if (cursor == null) {

            YYIMLogger.i("RosterInviteProvider.query: failed");

        } else {

            // The cursor is registered for change notifications on the URI it was read from.
            cursor.setNotificationUri(getContext().getContentResolver(), url);
        }

        // Null after a failed query, which is only logged above.
        return cursor;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case CONTACTS:
                count = db.update("calendar_map", values,
                        where, whereArgs);
                break;
            case CONTACT_ID:
                // The row is chosen by id, parsed with JUMPHelper.safeParseLong, ANDed with any
                // caller where.
                String segment = url.getPathSegments().get(1);
                count = db.update("calendar_map", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(segment), where), whereArgs);
                break;
            default:
                // Throws UnsupportedOperationException, where delete and query throw
                // IllegalArgumentException for the same URI.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    public static String tableColumn(String type) {
        // For example, event_id gives calendar_map.event_id.
        return "calendar_map" + "." + type;
    }
}
