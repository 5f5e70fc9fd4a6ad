/*
 * Opens the guide database through a lazily created shared helper built on the application
 * context. The database holds one table whose integer primary key is the user id, so a second
 * insert of the same id is rejected.
 */
package com.selrivo.youpu.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;

public class GuideInfoHelper extends SQLiteOpenHelper {

	private static GuideInfoHelper mInstance;

	public GuideInfoHelper() {
		this(ESNBaseApplication.getContext(), GuideInfo.TABLE_NAME_DB, null, GuideInfo.VERSION);
	}

	public GuideInfoHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public static GuideInfoHelper getInstance() {
		if (mInstance == null) {
			synchronized (GuideInfoHelper.class) {
				mInstance = new GuideInfoHelper();
			}
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + GuideInfo.TABLE_NAME + " (" + GuideInfo.UID
                + " INTEGER PRIMARY KEY" + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising VERSION above the stored version discards every row, so each user is treated as
		// new and sees the guide again.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + GuideInfo.TABLE_NAME);
			onCreate(db);
		}
	}

}
