/*
 * Opens and caches one writable SQLite database of drafts per process, and defines the draft
 * table's schema. The file name comes from DraftInfo.getDBName when the helper is constructed.
 * getDraftDB opens the shared handle lazily. clearInstance closes it, so the next getDraftDB call
 * builds a new helper and re-reads the name.
 */
package com.galnovex.chaoke.base.esn.draft;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Draft 数据库文件
 */
public class DraftDbHelper extends SQLiteOpenHelper {

	private static final String TAG = DraftDbHelper.class.getSimpleName();

	/**
	 * Shared handle, null until the first getDraftDB call and again after clearInstance.
	 */
	private static SQLiteDatabase draftDB;

	private DraftDbHelper(Context context) {
		super(context, DraftInfo.getDBName(), null, DraftInfo.DRAFT_DB_VERSION);
	}

	public static SQLiteDatabase getDraftDB(Context context) {

		// The outer check skips locking once the handle is open; the inner check stops two threads
		// that both saw null from each opening a helper.
		if (draftDB == null) {
			synchronized (DraftDbHelper.class) {
				if (draftDB == null) {
					draftDB = new DraftDbHelper(context).getWritableDatabase();
				}
			}
		}

		return draftDB;
	}

	public static void clearInstance() {
		synchronized (DraftDbHelper.class) {
			if (draftDB != null) {
				draftDB.close();
			}
			draftDB = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("CREATE TABLE ").append(DraftInfo.DRAFT_TABLE_NAME).append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ").append(DraftInfo.UUID)
				.append(" TEXT, ").append(DraftInfo.TYPE).append(" INTEGER, ").append(DraftInfo.CREATED_TIME).append(" INTEGER, ").append(DraftInfo.SOURCE_ID).append(" INTEGER, ")
				.append(DraftInfo.SOURCE).append(" TEXT, ").append(DraftInfo.URL).append(" TEXT, ").append(DraftInfo.PARAMS).append(" TEXT, ").append(DraftInfo.STATUS).append(" INTEGER, ")
				.append(DraftInfo.JOB_ID).append(" LONG").append(");");
		db.execSQL(sBuilder.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version rise drops the whole table, so stored drafts are lost, and then rebuilds it
		// with the current schema.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DraftInfo.DRAFT_TABLE_NAME);
			onCreate(db);
		}
	}
}
