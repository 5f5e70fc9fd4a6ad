/*
 * Keeps rows in the files table, which holds a file path and URL, the jid and opposite_jid, a
 * direction and a date, and serves them through content URIs as a YYIMDBTable. A UriMatcher sends
 * each URI either to the whole table or to one row by numeric _id. query, insert, delete and
 * update act on that choice against the database from BaseSqLiteOpenHelper.getInstance. onCreate
 * defines the table, and insert accepts only the whole-table URI with all six REQUIRED_COLUMNS
 * present. Query cursors watch their request URI for changes.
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
 * 历史文件传输数据
 */
public class FileDBTable extends YYIMDBTable {
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.File";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/files");

    /**
     * Populated in the static block; an unregistered URI gives NO_MATCH and each method throws in
     * its default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int FILES = 0;
    private static final int FILES_ID = 1;

    /**
     * insert rejects values lacking any of these keys; file_name and file_size may be omitted, and
     * a key whose value is null still counts as present.
     */
    public static final String[] REQUIRED_COLUMNS = new String[]{
            "file_path",
            "file_url",
            "jid",
            "opposite_jid",
            "date",
            "direction"
    };

    /**
     * Column names offered to callers; unlike the required set, it includes _id and the optional
     * file_name and file_size.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            "_id",
            "file_path",
            "file_url",
            "jid",
            "opposite_jid",
            "date",
            "direction",
            "file_name",
            "file_size"
    };

    static {
        URI_MATCHER.addURI(AUTHORITY, "files", FILES);
        // "#" admits only digits, so files/abc is not matched and raises an exception rather than
        // reaching SQL.
        URI_MATCHER.addURI(AUTHORITY, "files/#", FILES_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int uri_type = URI_MATCHER.match(uri);
        switch (uri_type) {
            case FILES:
                qb.setTables("files");
                break;
            case FILES_ID:
                qb.setTables("files");
                // For .../files/4 the segments are [files, 4]; _id=4 is appended and the builder
                // ANDs it with the caller's selection.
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
            // Lets observers of this cursor learn of a notifyChange on the same URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "file_name TEXT,"
                + "file_path TEXT,"
                + "file_size INTEGER,"
                + "file_url TEXT,"
                + "jid TEXT,"
                + "opposite_jid TEXT,"
                + "direction INTERGER,"
                + "file_extension TEXT,"
                + "date INTERGER);");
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

        // A copy of the caller's values is checked; null becomes an empty set and fails on
        // "file_path".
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
        // The null-column argument is used only for an empty set, which cannot reach here; a
        // return of -1 means the insert failed.
        long rowId = db.insert("files", "jid", values);

        if (rowId >= 0) {
            // E.g. rowId 8 gives .../files/8, the form the FILES_ID branches accept.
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
                count = db.delete("files", where, whereArgs);
                break;

            case FILES_ID:
                String segment = uri.getPathSegments().get(1);
                // Segment "4" with where "jid=?" becomes "_id=4 AND (jid=?)"; the parentheses keep
                // any OR inside the caller's clause bound to the id filter.
                if (TextUtils.isEmpty(where)) {
                    where = "_id" + "=" + segment;
                } else {
                    where = "_id" + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete("files", where, whereArgs);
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
                count = db.update("files", values, where, whereArgs);
                break;

            case FILES_ID:
                String pathSegment = uri.getPathSegments().get(1);
                // JUMPHelper.safeParseLong turns the segment into a long for the inherited
                // whereWithId, which merges it with the caller's where.
                count = db.update("files", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(pathSegment), where), whereArgs);
                break;

            default:
                // An unknown URI here gives UnsupportedOperationException rather than the
                // IllegalArgumentException used by the other methods.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        return count;
    }
}
