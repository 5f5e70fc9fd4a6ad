/*
 * Exposes the banned_black_list table, which holds user, member and chat group ids, through
 * content-provider style delete, insert, query and update calls. Each call matches its URI against
 * URI_MATCHER and uses the match to pick the table or join and any row filter. It then runs the
 * operation on the database from the shared BaseSqLiteOpenHelper instance: writes use the writable
 * database and reads use the readable one. The bare table path takes plain selections and the
 * numeric child path also pins _id. The _joinextra path is read-only and left-joins users on
 * member id. The schema and BANNED_ALL_COLUMNS name the same four columns, so they must change
 * together.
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
 * 禁言-黑名单
 */

public class BannedBlackListDBTable extends YYIMDBTable {

    /**
     * CONTENT_URI and CONTENT_JOIN_URI are both built on this authority, and URI_MATCHER only
     * recognises URIs that carry it.
     */
    public static final String AUTHORITY = "com.galnovex.sns.im.provider.bannedblacklist";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/banned_black_list");
    /**
     * Matches as MEMBER_JOIN. Only query accepts it; delete and update throw for it, and insert
     * refuses every path except the bare table.
     */
    public static final Uri CONTENT_JOIN_URI = Uri.parse("content://" + AUTHORITY + "/banned_black_list_joinextra");
    /**
     * With NO_MATCH, match() returns -1 for any unregistered URI, which falls to each switch's
     * default branch and throws.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * FROM clause for MEMBER_JOIN. The left join keeps every list row even when no user has a
     * matching jid; the user columns of that row then read as NULL.
     */
    public static String BANNED_AND_USER = "banned_black_list left join users on " + UserDBTable.tableColumn("jid") + " = " + tableColumn("member_id");
    /**
     * Projection for the join URI. Every name is qualified through the owning table's tableColumn,
     * so a column name present in both tables cannot clash.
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
     * Match codes. They only need to be distinct within this matcher.
     */
    private static final int BLACKLIST = 0;
    private static final int BANNED_ID = 1;
    private static final int MEMBER_JOIN = 2;
    /**
     * insert requires every one of these keys to be present, even when its value is null. onCreate
     * creates the same four text columns plus _id.
     */
    public static final String[] BANNED_ALL_COLUMNS = new String[]{
            "user_id",
            "member_id",
            "chat_group_id",
            "extra_field",
    };

    static {

        // For example, .../banned_black_list matches BLACKLIST, .../banned_black_list/12 matches
        // BANNED_ID because # accepts only a digit segment, and .../banned_black_list_joinextra
        // matches MEMBER_JOIN.
        URI_MATCHER.addURI(AUTHORITY, "banned_black_list", BLACKLIST);
        URI_MATCHER.addURI(AUTHORITY, "banned_black_list" + "/#", BANNED_ID);
        URI_MATCHER.addURI(AUTHORITY, "banned_black_list" + "_joinextra", MEMBER_JOIN);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id is the AUTOINCREMENT key that BANNED_ID URIs and insert's returned URI point at. The
        // other columns are plain TEXT with no constraints, so duplicate rows are accepted.
        db.execSQL("CREATE TABLE " + "banned_black_list" + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id" + " TEXT, " +
                "member_id" + " TEXT, " +
                "chat_group_id" + " TEXT, " +
                "extra_field" + " TEXT" +
                ");");

    }

    /**
     * Leaves the table unchanged for every version pair.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public int getDbVersion() {
        // Reports version 0 for this table to its base class.
        return 0;
    }

    @Override
    public int delete(Uri url, String where, String[] selectionArgs) {

        SQLiteDatabase sqlDB = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(url)) {
            case BLACKLIST:
                count = sqlDB.delete("banned_black_list", where, selectionArgs);
                break;
            case BANNED_ID:
                // Segment 0 is banned_black_list and segment 1 is the id. For id 12 with where
                // "member_id=?", the clause becomes "_id=12 AND (member_id=?)"; the parentheses
                // stop an OR in the caller's clause from bypassing the id test.
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(where)) {
                    where = "_id=" + segment;
                } else {
                    where = "_id=" + segment + " AND (" + where + ")";
                }
                count = sqlDB.delete("banned_black_list", where, selectionArgs);
                break;
            default:
                // MEMBER_JOIN also lands here, so no rows can be deleted through the join URI.
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Only the bare table URI takes inserts. An id URI or the join URI throws before any
        // database work is done.
        if (URI_MATCHER.match(uri) != BLACKLIST) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // Working on a copy leaves the caller's ContentValues untouched. A null argument becomes
        // an empty set, which then fails the column check.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
        for (String colName : BANNED_ALL_COLUMNS) {

            if (!values.containsKey(colName)) {
                YYIMLogger.i("Missing column: " + colName);
                throw new IllegalArgumentException("Missing column: " + colName);

            }
        }
        BaseSqLiteOpenHelper helper = BaseSqLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        long rowId = db.insert("banned_black_list", null, values);
        if (rowId < 0) {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a negative row
            // id is turned into an exception here.
            throw new SQLException("Failed to insert row into " + uri);
        }

        // For example, row id 5 yields CONTENT_URI plus "/5", which matches BANNED_ID for later
        // query, update or delete.
        return ContentUris.withAppendedId(CONTENT_URI, rowId);

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {

            case BLACKLIST:
                qb.setTables("banned_black_list");
                break;
            case BANNED_ID:
                qb.setTables("banned_black_list");
                // The builder ANDs appendWhere text with the caller's selection, so the id test
                // always applies.
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            case MEMBER_JOIN:
                // Projection, selection and sort order pass through unchanged. Any name that both
                // tables share must therefore be qualified, as ALL_JOIN_COLUMNS does.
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
            // Ties the cursor to the exact URI that was queried, so it is told about changes
            // notified on that URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;

    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] selectionArgs) {
        int count = 0;
        int match = URI_MATCHER.match(url);
        SQLiteDatabase db = BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
        switch (match) {
            case BLACKLIST:
                count = db.update("banned_black_list", values,
                        where, selectionArgs);
                break;
            case BANNED_ID:
                // Rows are chosen by id, ANDed with the caller's clause in parentheses when one is
                // given. The segment goes through JUMPHelper.safeParseLong before it is written
                // into the clause.
                String segment = url.getPathSegments().get(1);
                count = db.update("banned_black_list", values,
                        whereWithId("_id", JUMPHelper.safeParseLong(segment), where), selectionArgs);
                break;
            default:
                // An unknown URI throws UnsupportedOperationException here, whereas delete, insert
                // and query throw IllegalArgumentException.
                throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        return count;
    }

    /**
     * Prefixes a column with this table's name; for example, member_id gives
     * banned_black_list.member_id, the form the join needs.
     */
    public static String tableColumn(String type) {
        return "banned_black_list" + "." + type;
    }
}
