/*
 * Serves the message_app_extra table, which holds per-user app details such as key, name, icon and
 * a timestamp, through content-provider style insert, query, update and delete calls. A UriMatcher
 * splits URIs into the whole table and a single row addressed by its numeric _id, and each
 * operation branches on that result. onCreate builds the table and a unique index on userId plus
 * appKey, and every operation works on the database from BaseSqLiteOpenHelper.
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
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

public class MessageAppExtraDBTable extends YYIMDBTable {

    public static final String AUTHORITY = "com.galnovex.sns.im.provider.message_app_extra";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/message_app_extra");

    /**
     * Match codes: APP_EXTRAS for the table URI, APP_EXTRA_ID for the table URI followed by a
     * numeric id.
     */
    private static final int APP_EXTRAS = 1;

    private static final int APP_EXTRA_ID = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "message_app_extra", APP_EXTRAS);
        // # matches only digits, so path segment 1 of a matched single-row URI is a number.
        URI_MATCHER.addURI(AUTHORITY, "message_app_extra/#", APP_EXTRA_ID);
    }

    /**
     * Required columns for insertion into this provider.
     */
    public static final String[] REQUIRED_COLUMNS = {
            "userId",
            "appKey"
    };

    /**
     * Every data column of the table except _id.
     */
    public static final String[] ALL_COLUMNS = {
            "userId",
            "appIcon",
            "appKey",
            "appName",
            "ts"
    };

    /**
     * Qualifies a column with the table name, e.g. "ts" gives "message_app_extra.ts".
     */
    public static String tableColumn(String column) {
        return "message_app_extra" + "." + column;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        String realWhere;
        switch (URI_MATCHER.match(uri)) {
            case APP_EXTRAS:
                count = db.delete("message_app_extra", selection, selectionArgs);
                break;

            case APP_EXTRA_ID:
                // The id test is joined to any caller selection with AND, so the row id always
                // restricts the delete, while selectionArgs still bind only the caller's
                // placeholders.
                realWhere = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(selection)) {
                    realWhere += " AND (" + selection + ")";
                }
                count = db.delete("message_app_extra", realWhere, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String app_create = "CREATE TABLE message_app_extra ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ts INTEGER, "
                + "appKey TEXT, "
                + "userId TEXT, "
                + "appName TEXT, "
                + "appIcon TEXT);";
        db.execSQL(app_create);

        // Makes each (userId, appKey) pair unique, so a second insert of the same pair fails and
        // insert throws SQLException.
        String app_index = "CREATE UNIQUE INDEX idx_message_app_unique "
                + "ON message_app_extra (userId,appKey);";
        db.execSQL(app_index);
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        long rowId = 0;
        if (URI_MATCHER.match(uri) != APP_EXTRAS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // The values are copied before checking, so the caller's ContentValues is left as given;
        // userId and appKey must both be present, or an IllegalArgumentException is thrown.
        ContentValues values = (initialValues != null) ?
                new ContentValues(initialValues) : new ContentValues();
        for (String colName : REQUIRED_COLUMNS) {
            if (!values.containsKey(colName)) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        // appKey is the null-column hack, used only if values is empty, which the required-column
        // check rules out.
        rowId = db.insert("message_app_extra", "appKey", values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Returns the table URI with the new row id appended, e.g. row 5 gives
        // ".../message_app_extra/5".
        return ContentUris.withAppendedId(CONTENT_URI, rowId);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;
        switch (URI_MATCHER.match(uri)) {
            case APP_EXTRAS:
                qb.setTables("message_app_extra");
                break;

            case APP_EXTRA_ID:
                qb.setTables("message_app_extra");
                // appendWhere puts the id test ahead of any caller selection, and
                // SQLiteQueryBuilder combines the two with AND.
                qb.appendWhere(BaseColumns._ID + "=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase();
        c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c == null) {
            YYIMLogger.i("RosterInviteProvider.query: failed");
        } else {
            // Registers the cursor for change notifications on the requested URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = 0;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case APP_EXTRAS:
                count = db.update("message_app_extra", values, where, whereArgs);
                break;

            case APP_EXTRA_ID:
                String segment = uri.getPathSegments().get(1);
                // The id segment is parsed to a long and merged with the caller's where clause by
                // whereWithId before the update.
                long rowId = JUMPHelper.safeParseLong(segment);
                where = whereWithId(BaseColumns._ID, rowId, where);
                count = db.update("message_app_extra", values, where, whereArgs);
                break;

            default:
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        return count;
    }
}
