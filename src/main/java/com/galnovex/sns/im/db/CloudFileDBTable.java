/*
 * Exposes the cloud_file table through content URIs as a YYIMDBTable. A UriMatcher sorts each URI
 * into either the whole table or a single row picked by its numeric _id, and query, insert, delete
 * and update branch on that result. Each of them gets the shared database from
 * BaseSqLiteOpenHelper.getInstance and runs the matching SQLiteDatabase call. Inserts go only to
 * the whole-table URI and must carry every key in REQUIRED_COLUMNS. Query cursors are registered
 * for change notification on the URI they were asked for.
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

import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

/**
 * 云文件
 */
public class CloudFileDBTable extends YYIMDBTable {
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.CloudFile";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cloud_file");

    /**
     * Filled once by the static block; a URI it does not know matches NO_MATCH (-1), which sends
     * every method's switch to its default branch and so to an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int FILES = 0;
    private static final int FILES_ID = 1;


    /**
     * Qualifies a column with the table name, e.g. tableColumn("x") gives "cloud_file.x", for SQL
     * where a bare name could be ambiguous.
     */
    public static String tableColumn(String column) {
        return "cloud_file." + column;
    }

    /**
     * Keys that insert() requires; only the presence of a key is checked, so a key mapped to null
     * still passes.
     */
    public static final String[] REQUIRED_COLUMNS = new String[]{
            YYCloudFile.ISDIR,
            YYCloudFile.PARENTDIRID,
            YYCloudFile.NAME,
            YYCloudFile.PARENT_OWNER,
            YYCloudFile.ID
    };

    public static final String[] ALL_COLUMNS = new String[]{
            YYCloudFile.UUID,
            YYCloudFile.ISDIR,
            YYCloudFile.CREATOR,
            YYCloudFile.NAME,
            YYCloudFile.ID,
            YYCloudFile.PARENTDIRID,
            YYCloudFile.DOWNLOADCOUNTS,
            YYCloudFile.SIZE,
            YYCloudFile.MODIFY_DATE,
            YYCloudFile.PARENT_OWNER,
            YYCloudFile.CREATORDATE,
            YYCloudFile.LOCAL_PATH
    };

    static {
        // 用于插入一个文件和得到所有文件。
        URI_MATCHER.addURI(AUTHORITY, "cloud_file", FILES);
        // 用于查询，更新或删除文件。
        URI_MATCHER.addURI(AUTHORITY, "cloud_file/#", FILES_ID);
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int uri_type = URI_MATCHER.match(uri);
        switch (uri_type) {
            case FILES:
                qb.setTables("cloud_file");
                break;
            case FILES_ID:
                qb.setTables("cloud_file");
                // "#" matches digits only, so for .../cloud_file/7 the path segments are
                // [cloud_file, 7] and index 1 is "7"; the builder ANDs the resulting _id=7 with
                // the caller's selection.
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
            // Ties the cursor to the request URI, so a notifyChange on that URI lets the cursor's
            // observers know to re-query.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The schema comes from the statement held in BaseSqLiteOpenHelper, not from this class.
        db.execSQL(BaseSqLiteOpenHelper.TABLE_CREATE_CLOUD_FILE);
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

        // Works on a copy of the caller's values; a null argument becomes an empty set, which then
        // fails on the first required column.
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
        // SQLiteDatabase.insert returns -1 on failure; the null-column argument only matters for
        // empty values, which the check above rules out.
        long rowId = db.insert("cloud_file", YYCloudFile.ID, values);

        if (rowId >= 0) {
            // E.g. rowId 5 gives .../cloud_file/5, a URI that the single-row branches of query,
            // delete and update accept.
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
                count = db.delete("cloud_file", where, whereArgs);
                break;

            case FILES_ID:
                String segment = uri.getPathSegments().get(1);
                // For id 7 and where "a=? OR b=?" this gives "_id=7 AND (a=? OR b=?)"; the
                // parentheses stop the OR from escaping the id filter, and whereArgs still line up
                // because the id is written inline rather than as a placeholder.
                if (TextUtils.isEmpty(where)) {
                    where = "_id" + "=" + segment;
                } else {
                    where = "_id" + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete("cloud_file", where, whereArgs);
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
                count = db.update("cloud_file", values, where, whereArgs);
                break;

            case FILES_ID:
                String pathSegment = uri.getPathSegments().get(1);
                // The id is parsed with JUMPHelper.safeParseLong and joined to the caller's clause
                // by the inherited whereWithId.
                count = db.update("cloud_file", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(pathSegment), where), whereArgs);
                break;

            default:
                // Unlike insert, query and delete, which throw IllegalArgumentException, an
                // unknown URI here raises UnsupportedOperationException.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        return count;
    }
}
