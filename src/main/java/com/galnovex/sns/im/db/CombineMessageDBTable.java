/*
 * Serves the combine_message table through content URIs as a YYIMDBTable. A UriMatcher maps each
 * URI either to the whole table or to one row by its numeric _id, and query, insert, delete and
 * update switch on that code. Each of them then runs SQL on the database shared through
 * BaseSqLiteOpenHelper.getInstance. onCreate builds the table and a unique index over pid, id and
 * user_id. insert requires those same three keys, so a repeated triple is rejected by the database
 * and surfaces as an SQLException.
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

public class CombineMessageDBTable extends YYIMDBTable {
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.combinemessage";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/combine_message");

    /**
     * Set up once in the static block; a URI it does not recognise yields NO_MATCH, which lands in
     * each method's default branch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int MESSAGES = 0;

    private static final int MESSAGE_ID = 1;

    /**
     * Prefixes the table name, e.g. tableColumn("pid") gives "combine_message.pid", so the column
     * can be named unambiguously in SQL touching several tables.
     */
    public static String tableColumn(String column) {
        return "combine_message." + column;
    }

    /**
     * These are exactly the columns of the unique index, so every insert names all three. Only key
     * presence is tested, and a null value passes.
     */
    public static final String[] REQUIRED_COLUMNS = new String[]{
            "pid",
            "user_id",
            "id",
    };

    public static final String[] ALL_COLUMNS = new String[]{
            "pid",
            "user_id",
            "id",
            "from_id",
            "oppid",
            "content",
            "content_type",
            "dateline",
            "res_path",
            "thumb_path"
    };

    static {
        // The first pattern serves whole-table reads and inserts; the second, whose "#" accepts
        // digits only, addresses a single row by _id.
        URI_MATCHER.addURI(AUTHORITY, "combine_message", MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "combine_message/#", MESSAGE_ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int uri_type = URI_MATCHER.match(uri);
        switch (uri_type) {
            case MESSAGES:
                qb.setTables("combine_message");
                break;

            case MESSAGE_ID:
                qb.setTables("combine_message");
                // For .../combine_message/12, segment 1 is "12", so the builder adds _id=12 and
                // ANDs it with any selection the caller passed.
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
            YYIMLogger.i("CombineMessageDBTable query: failed");
        } else {
            // Registers the cursor on the request URI so that a notifyChange for it reaches the
            // cursor's observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the row key used by the URIs; id, pid and user_id are text values supplied by the
        // caller and are not the row key.
        db.execSQL("CREATE TABLE combine_message (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id TEXT, " +
                "pid TEXT, " +
                "oppid TEXT, " +
                "from_id TEXT, " +
                "user_id TEXT, " +
                "thumb_path TEXT, " +
                "content TEXT, " +
                "content_type INTEGER, " +
                "dateline INTEGER, " +
                "res_path TEXT" +
                ");");
        // A second row with the same pid, id and user_id is refused; SQLite treats NULLs as
        // distinct, so rows whose values include nulls are not blocked by this index.
        db.execSQL("CREATE UNIQUE INDEX idx_combine_unique ON combine_message (pid,id,user_id);");
    }

    @Override
    public int getDbVersion() {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int uriType = URI_MATCHER.match(uri);
        switch (uriType) {
            case MESSAGES:
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // Copies the caller's values; with null the set is empty and the loop below throws for
        // "pid".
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
        // A unique-index clash or other error makes insert return -1, which falls through to the
        // SQLException below.
        long rowId = db.insert("combine_message", "id", values);
        if (rowId >= 0) {
            // E.g. rowId 3 becomes .../combine_message/3, addressable by the MESSAGE_ID branches.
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
            case MESSAGES:
                count = db.delete("combine_message", where, whereArgs);
                break;

            case MESSAGE_ID:
                String segment = uri.getPathSegments().get(1);
                // With segment "9" and where "pid=?", the clause becomes "_id=9 AND (pid=?)"; an
                // empty where leaves just "_id=9". whereArgs are passed unchanged because the id
                // is inlined.
                if (TextUtils.isEmpty(where)) {
                    where = "_id" + "=" + segment;
                } else {
                    where = "_id" + "=" + segment + " AND (" + where + ")";
                }
                count = db.delete("combine_message", where, whereArgs);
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
            case MESSAGES:
                count = db.update("combine_message", values, where, whereArgs);
                break;

            case MESSAGE_ID:
                String pathSegment = uri.getPathSegments().get(1);
                // The segment is parsed to a long with JUMPHelper.safeParseLong and handed to the
                // inherited whereWithId together with the caller's where.
                count = db.update("combine_message", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(pathSegment), where), whereArgs);
                break;

            default:
                // Only this method signals an unknown URI with UnsupportedOperationException; the
                // other three throw IllegalArgumentException.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }

        return count;
    }
}
