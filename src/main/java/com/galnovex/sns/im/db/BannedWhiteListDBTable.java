/*
 * Serves the banned_white_list table, with the same columns and URI scheme as the black list,
 * through content-provider style calls. URI_MATCHER turns each URI into a code, and each method
 * switches on that code to choose the table, the join with users, or an _id filter. The method
 * then runs the operation on the shared BaseSqLiteOpenHelper database. The join path exists only
 * for reads, and inserts go only through the bare table URI. The whitelist rows are built, checked
 * and addressed in the same way as the black list, but in a separate table under a separate
 * authority.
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
 * 禁言-白名单
 */

public class BannedWhiteListDBTable extends YYIMDBTable {

    /**
     * Both public URIs share this authority; a URI carrying any other authority gets no match.
     */
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.bannedwhitelist";
    /**
     * Matches WHITELIST. It is the only URI insert accepts and the base of every URI that insert
     * returns.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/banned_white_list");
    public static final Uri CONTENT_JOIN_URI = Uri.parse("content://" + AUTHORITY + "/banned_white_list_joinextra");
    /**
     * Unregistered URIs match as NO_MATCH (-1) and reach the throwing default branches.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * FROM clause for MEMBER_JOIN. Each whitelist row is kept, and the user columns are NULL when
     * no users.jid equals its member_id.
     */
    public static String BANNED_AND_USER = "banned_white_list left join users on " + UserDBTable.tableColumn("jid") + " = " + tableColumn("member_id");
    /**
     * Keys that insert insists on. Presence is what is checked, so a key mapped to null still
     * passes.
     */
    public static final String[] BANNED_ALL_COLUMNS = new String[]{
            "user_id",
            "member_id",
            "chat_group_id",
            "extra_field",
    };
    /**
     * Table-qualified projection for CONTENT_JOIN_URI, so no column name is ambiguous across the
     * joined tables.
     */
    public static final String[] ALL_JOIN_COLUMNS = {
            UserDBTable.tableColumn("org_id"),
            UserDBTable.tableColumn("gender"),
            UserDBTable.tableColumn("job_num"),
            UserDBTable.tableColumn("address"),
            UserDBTable.tableColumn("jid"),
            UserDBTable.tableColumn("fn"),
            UserDBTable.tableColumn("org_name"),
            UserDBTable.tableColumn("org_unit"),
            UserDBTable.tableColumn("desc"),
            UserDBTable.tableColumn("title"),
            UserDBTable.tableColumn("email"),
            UserDBTable.tableColumn("avatar"),
            UserDBTable.tableColumn("date"),
            UserDBTable.tableColumn("phone"),
            UserDBTable.tableColumn("telphone"),
            tableColumn("chat_group_id"),
            tableColumn("member_id")
    };

    /**
     * Match codes, distinct only within this matcher.
     */
    private static final int WHITELIST = 0;
    private static final int BANNED_ID = 1;
    private static final int MEMBER_JOIN = 2;

    static {

        // Registered paths: the bare table, the table followed by a digits-only id (#), and the
        // _joinextra suffix used for joined reads.
        URI_MATCHER.addURI(AUTHORITY, "banned_white_list", WHITELIST);
        URI_MATCHER.addURI(AUTHORITY, "banned_white_list" + "/#", BANNED_ID);
        URI_MATCHER.addURI(AUTHORITY, "banned_white_list" + "_joinextra", MEMBER_JOIN);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id is the AUTOINCREMENT key that id URIs address. The four TEXT columns have no NOT
        // NULL or UNIQUE rules, so the same member can be listed twice.
        db.execSQL("CREATE TABLE " + "banned_white_list" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id" + " TEXT, " +
                "member_id" + " TEXT, " +
                "chat_group_id" + " TEXT, " +
                "extra_field" + " TEXT" +
                ");");

    }

    /**
     * Does nothing on an upgrade, whatever the versions.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int getDbVersion() {
        // Version 0 is reported to the base class for this table.
        return 0;
    }

    @Override
    public int delete(Uri url, String where, String[] selectionArgs) {

        SQLiteDatabase sqlDB = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
            case WHITELIST:
                count = sqlDB.delete("banned_white_list", where, selectionArgs);
                break;
            // Deletes by id. Other conditions are ANDed in as well.
            case BANNED_ID:
                // For .../banned_white_list/7 with no where, the clause is "_id=7". With where
                // "chat_group_id=?", it becomes "_id=7 AND (chat_group_id=?)", and the parentheses
                // keep the id test binding.
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = sqlDB.delete("banned_white_list", where, selectionArgs);
                break;
            default:
                // MEMBER_JOIN and unknown URIs end here.
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Id and join URIs are rejected before the column check and before the database is opened.
        if (URI_MATCHER.match(uri) != WHITELIST) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // The check and the insert work on a copy; a null argument becomes an empty set that fails
        // the first required key.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
        for (String colName : BANNED_ALL_COLUMNS) {

            // The first missing key is logged and then thrown; no row is written.
            if (!values.containsKey(colName)) {
                YYIMLogger.i("Missing column: " + colName);
                throw new IllegalArgumentException("Missing column: " + colName);

            }
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = db.insert("banned_white_list", null, values);
        // A negative row id means the insert failed, since SQLiteDatabase.insert signals failure
        // with -1 rather than by throwing.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        // The new row id is appended to CONTENT_URI; for example, id 3 gives
        // .../banned_white_list/3.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {

            case WHITELIST:
                qb.setTables("banned_white_list");
                break;
            case BANNED_ID:
                qb.setTables("banned_white_list");
                // The id from the matched digit segment becomes a WHERE term that the builder ANDs
                // with the caller's selection.
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case MEMBER_JOIN:
                // Selection and sort order go to the joined FROM clause unchanged, so shared
                // column names must be written qualified.
                qb.setTables(BANNED_AND_USER);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }


        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor == null) {
            YYIMLogger.i("ChatGroupProvider.query: failed");

        } else {
            // Registers the cursor for change notifications on the URI it was queried with.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        // Null when the query failed, which is only logged above.
        return cursor;

    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case WHITELIST:
                count = db.update("banned_white_list", values,
                        where, selectionArgs);
                break;
            case BANNED_ID:
                // The row is chosen by id, parsed from the segment with
                // JUMPHelper.safeParseLong, ANDed with any caller where.
                String segment = url.getPathSegments().get(1);
                count = db.update("banned_white_list", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(segment), where), selectionArgs);
                break;
            default:
                // Throws UnsupportedOperationException for the join and unknown URIs, while the
                // other methods use IllegalArgumentException.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    /**
     * For example, chat_group_id gives banned_white_list.chat_group_id.
     */
    public static String tableColumn(String type) {
        return "banned_white_list" + "." + type;
    }

}
