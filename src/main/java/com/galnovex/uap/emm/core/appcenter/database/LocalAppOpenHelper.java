/*
 * Creates and opens the SQLite file emm.app.db, which holds the single emmapp table used by
 * LocalAppDaoImpl. On first open onCreate runs the CREATE TABLE statement.
 */
package com.galnovex.uap.emm.core.appcenter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LocalAppOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "emm.app.db";
	/**
	 * A file saved under a lower version is passed to onUpgrade, which changes nothing, so schema
	 * edits here reach only fresh installs.
	 */
	private static final int DATABASE_VERSION = 4;

	public  LocalAppOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createLocalAppDatabase(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private void createLocalAppDatabase(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY aliases the rowid, which gives insert its id and findAll its
		// order; every other column is TEXT.
		String DATABASE_CREATE = " CREATE TABLE emmapp (_id INTEGER PRIMARY KEY,appid TEXT,className TEXT,"
				+ "version TEXT,packageName TEXT,appname TEXT,appicon TEXT,systemtype TEXT,"
				+ "appdetail TEXT,apptype TEXT,weburl TEXT,webintroduction TEXT,downloadurl TEXT,"
				+ "webicon TEXT,webzipurl TEXT,userinfo TEXT,webversion TEXT,lastversion TEXT," +
				"appgroupcode TEXT,installed TEXT,isNewVersion TEXT);";
		db.execSQL(DATABASE_CREATE);
	}	


}
