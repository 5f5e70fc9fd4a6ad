package com.galnovex.sns.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChat;

/**
 * One table of the IM database, reached through YYIMDBHandler by the authority of its Uri.
 */
public abstract class YYIMDBTable {

    public Context getContext() {
        return YYIMChat.getInstance().getAppContext();
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract int getDbVersion();

    public abstract int delete(Uri uri, String where, String[] whereArgs);

    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract int update(Uri uri, ContentValues values, String where, String[] whereArgs);

    /**
     * The where of a single-row route: the id test, ANDed with the caller's where in parentheses
     * when one is given, so an OR inside it cannot reach other rows. For example, "_id", 42 and
     * "a=1 OR b=2" give "_id=42 AND (a=1 OR b=2)".
     */
    protected static String whereWithId(String idColumn, long id, String where) {
        return idColumn + "=" + id + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
    }
}
