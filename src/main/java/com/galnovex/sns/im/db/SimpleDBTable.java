package com.galnovex.sns.im.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A table reached as content://authority/table (all rows), .../table/# (one row by _id), and
 * .../join-path (read-only views joining other tables).
 */
public abstract class SimpleDBTable extends YYIMDBTable {

    private final String authority;
    private final String table;
    private final String[] columnDefs;
    private final String[] requiredColumns;
    private final Map<String, String> joins = new HashMap<String, String>();

    /**
     * @param columnDefs column definitions after _id, e.g. "jid TEXT"
     */
    protected SimpleDBTable(String authority, String table, String[] columnDefs, String[] requiredColumns) {
        this.authority = authority;
        this.table = table;
        this.columnDefs = columnDefs;
        this.requiredColumns = requiredColumns == null ? new String[0] : requiredColumns;
    }

    /** Adds a read-only view under content://authority/path. */
    protected void addJoin(String path, String tables) {
        joins.put(path, tables);
    }

    static Uri uri(String authority, String path) {
        return Uri.parse("content://" + authority + "/" + path);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String def : columnDefs) {
            sql.append(", ").append(def);
        }
        db.execSQL(sql.append(");").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public int getDbVersion() {
        return 1;
    }

    private SQLiteDatabase db() {
        return BaseSqLiteOpenHelper.getInstance(getContext()).getWritableDatabase();
    }

    /** The row id of a .../table/# uri, or null for the table uri. */
    private String rowId(Uri uri) {
        if (!authority.equals(uri.getAuthority()) || uri.getPathSegments().isEmpty()
                || !table.equals(uri.getPathSegments().get(0))) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
    }

    private static String whereWithId(String id, String where) {
        if (id == null) {
            return where;
        }
        return TextUtils.isEmpty(where) ? "_id=" + Long.parseLong(id) : "_id=" + Long.parseLong(id) + " AND (" + where + ")";
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return db().delete(table, whereWithId(rowId(uri), where), whereArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (rowId(uri) != null) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
        for (String col : requiredColumns) {
            if (!values.containsKey(col)) {
                throw new IllegalArgumentException("Missing column: " + col);
            }
        }
        long id = db().insert(table, null, values);
        if (id < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        return ContentUris.withAppendedId(uri(authority, table), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (joins.containsKey(path)) {
            qb.setTables(joins.get(path));
        } else {
            String id = rowId(uri);
            qb.setTables(table);
            if (id != null) {
                qb.appendWhere("_id=" + Long.parseLong(id));
            }
        }
        Cursor cursor = qb.query(BaseSqLiteOpenHelper.getInstance(getContext()).getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        return db().update(table, values, whereWithId(rowId(uri), where), whereArgs);
    }
}
