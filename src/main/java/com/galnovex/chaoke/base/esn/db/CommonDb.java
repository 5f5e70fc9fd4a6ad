/*
 * Provides a per-user SQLite database, built on ORMLite, that holds the ImApp table and is reached
 * through one lazily created shared instance. The cached instance keeps the file name it was built
 * with, so after a user switch clearInstance is needed before getInstance opens the new user's
 * file. Upgrades drop and recreate the table, discarding its rows.
 */
package com.galnovex.chaoke.base.esn.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.vo.ImApp;

import java.sql.SQLException;

public class CommonDb extends BaseDb {
	private static CommonDb sInstance;
	private static final int DATABASE_VERSION = 1;

	private CommonDb() {
		super(ESNBaseApplication.getContext(), getDBName(), DATABASE_VERSION);
	}

	public static CommonDb getInstance() {
		synchronized (CommonDb.class) {
			if (sInstance == null) {
				// The file name is read only here; for example, user id 42 gives "42_commom.db".
				sInstance = new CommonDb();
			}
			return sInstance;
		}
	}

	public static void clearInstance() {
		synchronized (CommonDb.class) {
			sInstance = null;
		}
	}

	public static String getDBName() {
		return UserInfoManager.getInstance().getMuserId() + "_commom.db";
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// A failure is only printed, so the helper goes on without the table.
			TableUtils.createTableIfNotExists(connectionSource, ImApp.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		if(newVersion>oldVersion) {
			try {
				TableUtils.dropTable(connectionSource, ImApp.class, true);
				onCreate(database, connectionSource);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteImApps(){
		// Removes every row but keeps the table, unlike onUpgrade.
		execSQL("delete from imapp");
	}

}
