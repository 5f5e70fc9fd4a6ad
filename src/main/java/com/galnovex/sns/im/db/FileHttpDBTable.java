/*
 * Stores transfer records in the file_http table, each with an ID, an MD5 and an integer STATE,
 * and serves them through content URIs as a YYIMDBTable. A UriMatcher divides URIs into the whole
 * table and single rows by numeric _id. Each CRUD method switches on the match and uses the
 * database from BaseSqLiteOpenHelper.getInstance. Inserts require ID and MD5, while STATE is
 * optional.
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
 * 文件传输状态数据
 */
public class FileHttpDBTable extends YYIMDBTable {
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.FileHttp";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/file_http");

    /**
     * Registered in the static block; unmatched URIs return NO_MATCH and end in the default
     * branch's exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int FILES = 0;
    private static final int FILES_ID = 1;

    /**
     * STATE is not required, so a row can be inserted without one; only key presence is checked,
     * not non-null values.
     */
    public static final String[] REQUIRED_COLUMNS = new String[]{
            "ID",
            "MD5"
    };

    public static final String[] ALL_COLUMNS = new String[]{
            "ID",
            "MD5",
            "STATE"
    };

    static {
        URI_MATCHER.addURI(AUTHORITY, "file_http", FILES);
        // The numeric id in file_http/# is the autoincrement _id, not the text ID column, so a
        // lookup by ID needs a selection on the whole-table URI.
        URI_MATCHER.addURI(AUTHORITY, "file_http/#", FILES_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int uri_type = URI_MATCHER.match(uri);
        switch (uri_type) {
            case FILES:
                qb.setTables("file_http");
                break;

            case FILES_ID:
                qb.setTables("file_http");
                // For .../file_http/2, index 1 is "2", and the clause _id=2 is ANDed with the
                // caller's selection.
                String pathSegment = uri.getPathSegments().get(1);
                qb.appendWhere("_id" + "=" + pathSegment);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c == null) {
            YYIMLogger.i("FileProvider.query: failed");
        } else {
            // Registers the cursor for change notifications on the request URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE file_http ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "ID TEXT,"
                + "STATE INTERGER,"
                + "MD5 TEXT);");
    }

    @Override
    public int getDbVersion() {
        return 0;
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case FILES:
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // Operates on a copy; null input becomes empty and is rejected on the "ID" check.
        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();

        for (String colName : REQUIRED_COLUMNS) {
            if (values.containsKey(colName) == false) {
                YYIMLogger.i("Missing column: " + colName);
                throw new IllegalArgumentException("Missing column: "
                        + colName);
            }
        }

        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = db.insert("file_http", "jid", values);

        if (rowId >= 0) {
            // E.g. rowId 6 yields .../file_http/6 for use with the single-row branches.
            return ContentUris.withAppendedId(CONTENT_URI, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        int count;
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case FILES:
                count = db.delete("file_http", where, whereArgs);
                break;

            case FILES_ID:
                String segment = uri.getPathSegments().get(1);
                // Segment "2" with where "MD5=?" becomes "_id=2 AND (MD5=?)"; without a where it
                // is just "_id=2", and whereArgs pass through unchanged.
                if (TextUtils.isEmpty(where)) {
                    where = "_id" + "=" + segment;
                } else {
                    where = "_id" + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete("file_http", where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int match = URI_MATCHER.match(uri);
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();

        int count;
        switch (match) {
            case FILES:
                count = db.update("file_http", values, where, whereArgs);
                break;

            case FILES_ID:
                String pathSegment = uri.getPathSegments().get(1);
                // The segment is converted by JUMPHelper.safeParseLong and combined with the
                // caller's where by the inherited whereWithId.
                count = db.update("file_http", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(pathSegment), where), whereArgs);
                break;

            default:
                // An unknown URI gives UnsupportedOperationException here, while insert, query and
                // delete use IllegalArgumentException.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        return count;
    }
}
