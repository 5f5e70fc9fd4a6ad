/*
 * SQLiteOpenHelper that creates three tables: reply_table, file_table and job_state_draft. The
 * one- and two-argument constructors fix the version at 11, and the first also takes the file name
 * from DbInfo.getDBName. An upgrade drops all three tables and rebuilds them through onCreate, so
 * any upgrade discards stored data.
 */
package com.galnovex.chaoke.base.esn.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class DbSQLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Uses DbInfo.getDBName for the file name.
	 */
	public DbSQLiteOpenHelper(Context c) {
		this(c, DbInfo.getDBName(), null, 11);
	}

	/**
	 * Keeps version 11, so both short constructors follow the same upgrade path.
	 */
	public DbSQLiteOpenHelper(Context c, String name) {
		this(c, name, null, 11);
	}

	public DbSQLiteOpenHelper(Context c, String name, SQLiteDatabase.CursorFactory f, int v) {
		super(c, name, f, v);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite key (rid, ukey) lets one rid appear once for each distinct ukey.
		StringBuilder sqlReplyBuilder = new StringBuilder();
		sqlReplyBuilder.append("CREATE TABLE ").append("reply_table").
				append(" (").append("rid").append(" INTEGER NOT NULL, ").append("ukey").append(" TEXT NOT NULL, ")
				.append("muid").append(" INTEGER, ").append("uid").append(" INTEGER, ")
				.append("uname").append(" TEXT, ").append("avatar").append(" TEXT, ")
				.append("client_type").append(" INT(1), ").append("content").append(" TEXT, ")
				.append("praise").append(" INTEGER, ").append("praisenum").append(" INTEGER, ")
				.append("created").append(" INTEGER, ").append("relative_id").append(" INTEGER, ")
				.append("relative_type").append(" INTEGER, ").append("parent_id").append(" INTEGER DEFAULT 0, ")
				.append("is_local").append(" INTEGER DEFAULT ").append("is_local").append(", ")
				.append("send_status").append(" INT(1) DEFAULT ").append(0).append(", ")
				.append("more_id").append(" INT(1) DEFAULT -1, ")
				.append("primary key (").append("rid").append(",").append("ukey").append("));");
		// Runs inside onCreate, so it only runs when the table is missing or after onUpgrade has
		// dropped it.
		db.execSQL(sqlReplyBuilder.toString());

		// The BaseColumns _ID column is an autoincrement key, so file rows need no natural key,
		// and several rows may share a rid.
		StringBuilder sqlFileBuilder = new StringBuilder();
		// The type column defaults to 3 when an insert omits it.
		sqlFileBuilder.append("CREATE TABLE ").append("file_table").
				append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append("fid").append(" TEXT, ")
				.append("rid").append(" INTEGER, ").append("ukey").append(" TEXT NOT NULL, ").append("type").append(" INTEGER DEFAULT ")
				.append(3).append(", ").append("name").append(" TEXT, ")
				.append("file_ext").append(" TEXT, ").append("ext").append(" INTEGER, ")
				.append("is_img").append(" INTEGER, ").append("file_path").append(" TEXT, ")
				.append("files_ize").append(" INTEGER, ").append("fv_ext_data").append(" TEXT, ")
				.append("relative_id").append(" INTEGER, ").append("relative_type").append(" INTEGER);");
		db.execSQL(sqlFileBuilder.toString());

		// The key (qz_id, type, relative_id) allows only one draft per combination; inserting the
		// same combination twice fails unless the insert uses a replace conflict policy.
		StringBuilder sqlJobDraftBuilder = new StringBuilder();
		sqlJobDraftBuilder.append("CREATE TABLE ").append("job_state_draft").append(" (").append("content").append(" TEXT, ").append("files").append(" TEXT, ")
				.append("extra").append(" TEXT, ").append("qz_id").append(" INTEGER, ")
				.append("type").append(" INTEGER, ").append("relative_id").append(" INTEGER, ")
				.append("primary key (").append("qz_id").append(",").append("type").append(",")
				.append("relative_id").append("));");
		db.execSQL(sqlJobDraftBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade does not reach this method, because SQLiteOpenHelper sends downgrades to
		// onDowngrade.
		if(newVersion > oldVersion){
			db.execSQL("DROP TABLE IF EXISTS reply_table");
			db.execSQL("DROP TABLE IF EXISTS file_table");
			db.execSQL("DROP TABLE IF EXISTS job_state_draft");
			onCreate(db);
		}
	}
}
