package com.galnovex.chaoke.base.esn.manager;

/**
 * Per-space database holder; cleared when the user switches space, so the next use starts from
 * the new space.
 */
public class DatabaseManager {

    private static DatabaseManager sInstance;

    public static synchronized void clearInstance() {
        sInstance = null;
    }
}
