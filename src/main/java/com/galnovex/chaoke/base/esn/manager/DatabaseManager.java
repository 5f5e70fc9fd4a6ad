package com.galnovex.chaoke.base.esn.manager;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the database opened for the current space; cleared when the user switches space, so the
 * next use opens the new space's database.
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;

    private SQLiteDatabase mDatabase;

    /**
     * Closes the held database and forgets the instance.
     */
    public static synchronized void clearInstance() {
        if (sInstance != null) {
            if (sInstance.mDatabase != null && sInstance.mDatabase.isOpen()) {
                sInstance.mDatabase.close();
            }
            sInstance = null;
        }
    }
}
