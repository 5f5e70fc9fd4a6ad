/*
 * Opens the gesture database file at schema version 1 and creates its single table, where muid is
 * the INTEGER PRIMARY KEY, so each user id has at most one row. getInstance lazily builds one
 * shared helper from the application context, and clearInstance drops it so the next call builds a
 * fresh one.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

/**
 * 手势数据库帮助类
 */
public class GestureInfoHelper extends SQLiteOpenHelper{
	private StringBuilder sb=new StringBuilder();

	private static GestureInfoHelper instance;

	public GestureInfoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version){
		super(context,name,factory,version);
	}

	public GestureInfoHelper(Context context){
		this(context,GestureInfo.GESTURE_TABLE_NAME,null,GestureInfo.GESTURE_INFO_VERSION);
	}

	public static GestureInfoHelper getInstance() {
		if (instance == null) {
			synchronized (GestureInfoHelper.class) {
				if (instance == null) {
					instance = new GestureInfoHelper(ESNBaseApplication.getContext());
				}
			}
		}
		return instance;
	}

	public static void clearInstance() {
		synchronized(FeedDbHelper.class) {
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db){
		sb.append("CREATE TABLE ").append(GestureInfo.TABLE_NAME).append(" (")
		.append(GestureInfo.MUID).append(" INTEGER PRIMARY KEY, ")
		.append(GestureInfo.OPEN_STATE).append(" INTEGER, ")
		.append(GestureInfo.PASSWORD).append(" TEXT);");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// A higher version drops the table and recreates it empty, discarding every stored
		// password and state.
		if(newVersion>oldVersion){
			db.execSQL("DROP TABLE IF EXISTS " + GestureInfo.TABLE_NAME);
			   onCreate(db);
		}
	}
}
