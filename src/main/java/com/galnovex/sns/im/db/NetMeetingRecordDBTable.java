/*
 * Keeps net meeting records in the netmeeting_record table, with the same insert, query, update
 * and delete flow as the other tables. A static UriMatcher picks either the whole-table path or
 * the single-row path, and each call borrows the database from the shared BaseSqLiteOpenHelper.
 * The table declares no _id column, so single-row URIs address SQLite's implicit rowid, and the
 * number insert returns is that rowid. insert requires channel_id and userId, and onCreate must
 * have built the table before any other call.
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

public class NetMeetingRecordDBTable extends YYIMDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.netmeeting_record";

    /**
     * CHANNEL_ID matches a numeric segment that every operation treats as a rowid, never as the
     * text channel_id column.
     */
    private static final int RECORDS = 0;

    private static final int CHANNEL_ID = 1;

    private static final UriMatcher URI_MATCHER;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/netmeeting_record");

    /**
     * Only the presence of these keys is checked; a key stored as null passes.
     */
    public static final String[] REQUIRED_COLUMNS = {"channel_id", "userId"};

    /**
     * Lists all fourteen columns that onCreate declares, in a different order and without rowid,
     * so a record read through it cannot be addressed by a single-row URI.
     */
    public static final String[] QUERY_NET_MEETING_RECORD_PROJECTION = {"channel_id", "topic", "type", "operator",
            "conference_type", "create_time", "message_type", "userId", "chatgroup_id", "message_date", "CREATOR",
            "reservation", "plan_begin_time", "reservation_state"};

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "netmeeting_record", RECORDS);
        URI_MATCHER.addURI(AUTHORITY, "netmeeting_record/#", CHANNEL_ID);
    }

    /**
     * e.g. tableColumn("topic") gives netmeeting_record.topic.
     */
    public static String tableColumn(String column) {
        return "netmeeting_record." + column;
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no primary key or unique index, so two rows may share the same channel_id and
        // userId, and only the implicit rowid tells them apart.
        db.execSQL("CREATE TABLE netmeeting_record (channel_id TEXT,topic TEXT, CREATOR TEXT, chatgroup_id TEXT, type TEXT,operator TEXT,reservation TEXT,conference_type TEXT,create_time INTEGER,message_type INTEGER,plan_begin_time INTEGER,userId TEXT,reservation_state INTEGER,message_date INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != RECORDS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // A null values argument becomes an empty set and fails on channel_id, the first required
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
        String orderBy = "jid";
        long rowID = db.insert("netmeeting_record", orderBy, newValues);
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
            case RECORDS:
                qb.setTables("netmeeting_record");
                break;
            case CHANNEL_ID:
                qb.setTables("netmeeting_record");
                // The segment is digits only, giving e.g. rowid=12, which the builder ANDs with
                // any caller selection.
                qb.appendWhere("rowid=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        // sortOrder is passed through unchanged; null leaves the order to SQLite.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c == null) {
            YYIMLogger.i("NetMeetingRecordProvider.query: failed");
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
            case RECORDS:
                // Exceptions from db.update are not caught here and reach the caller, and a null
                // selection updates every record.
                count = db.update("netmeeting_record", values, selection, selectionArgs);
                break;
            case CHANNEL_ID:
                // The numeric segment limits the update, ANDed with the caller's selection if any.
                count = db.update("netmeeting_record", values,
                        whereWithId("rowid", JUMPHelper.safeParseLong(uri.getPathSegments().get(1)), selection),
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
            case RECORDS:
                count = db.delete("netmeeting_record", selection, selectionArgs);
                break;
            case CHANNEL_ID:
                // Segment 12 with selection userId=? gives rowid=12 AND (userId=?), the same rowid
                // addressing that query and update use.
                String segment = uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    selection = "rowid=" + segment;
                } else {
                    selection = "rowid=" + segment + " AND (" + selection + ")";
                }
                count = db.delete("netmeeting_record", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        return count;
    }
}
