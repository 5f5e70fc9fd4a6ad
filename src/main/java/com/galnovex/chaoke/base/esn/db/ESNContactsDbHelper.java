/*
 * SQLiteOpenHelper for the address-book database, holding a single user_table. The default
 * constructor takes the file name from ESNContactsInfo.getDBName and sets version 13. Every
 * upgrade drops user_table and rebuilds it through onCreate, so all stored contacts are lost.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.chaoke.base.esn.util.MLog;

/**
 * 通讯录数据库
 */
public class ESNContactsDbHelper extends SQLiteOpenHelper{

	/**
	 * Logcat tag used by the upgrade warning.
	 */
	private final static String TAG = ESNContactsDbHelper.class.getSimpleName();

	public ESNContactsDbHelper(Context context) {
		this(context, ESNContactsInfo.getDBName(), null, 13);
	}

	public ESNContactsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sqlBuilder = new StringBuilder();
		// The primary key (muid, email) allows one row per pair; follow defaults to 4 when an
		// insert omits it.
		sqlBuilder.append("CREATE TABLE ").append("user_table").append(" (").append("muid").append(" INTEGER, ")
				.append("uid").append(" INTEGER, ").append("uname").append(" TEXT, ")
				.append("avatar").append(" TEXT, ").append("pinyin").append(" TEXT, ")
				.append("follow").append(" INT(1) DEFAULT ").append(4).append(", ")
				.append("phone").append(" INT(11), ").append("dept_id").append(" INTEGER, ")
				.append("dept_name").append(" TEXT, ").append("sex").append(" TEXT, ")
				.append("duty").append(" TEXT, ").append("email").append(" TEXT, ")
				.append("description").append(" TEXT, ").append("is_admin").append(" TEXT, ")
				.append("spcnum").append(" INTEGER, ").append("favnum").append(" INTEGER, ")
				.append("flwnum").append(" INTEGER, ").append("fannum").append(" INTEGER, ")
				.append("update_time").append(" INTEGER, ")
				.append(" INTEGER, primary key (").append("muid").append(",").append("email").append("));");
		db.execSQL(sqlBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MLog.w(TAG, "Upgrading  contacts database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// Any existing rows are removed before onCreate rebuilds the table.
		db.execSQL("DROP TABLE IF EXISTS user_table");
		onCreate(db);
	}
}
