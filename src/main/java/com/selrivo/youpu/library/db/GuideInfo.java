/*
 * Decides once per user whether a guide should be shown, remembering the answer in a one-column
 * SQLite table keyed by the current user id. showGuide looks the id up and, on a miss, inserts it,
 * so the first call for a user returns true and later calls return false.
 */
package com.selrivo.youpu.library.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;

public class GuideInfo {

	public static int VERSION = 1;
	public static String TABLE_NAME = "library_guide_table";
	public static String TABLE_NAME_DB = "library_guide_table.db";
	public static String UID = "uid";


	public static SQLiteDatabase getSQLite() {
		return GuideInfoHelper.getInstance().getWritableDatabase();
	}

	/**
	 * The lookup and insertUser's insert both run inside this outer transaction; insertUser's own
	 * transaction nests in it and is committed only at the outer endTransaction.
	 */
	public static boolean showGuide() {
		boolean isShow = false;
		SQLiteDatabase db = getSQLite();
		db.beginTransaction();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
                + UID + " = " + UserInfoManager.getInstance().getMuserId(), null);
		if (cursor == null || cursor.getCount() <= 0) {
			isShow = true;
			if (cursor != null) {
				cursor.close();
			}
			insertUser();
		}else {
			cursor.close();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		return isShow;
	}

	private static void insertUser(){
		SQLiteDatabase db = getSQLite();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put(UID, Integer.valueOf(UserInfoManager.getInstance().getMuserId()));
		db.insert(TABLE_NAME, null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
