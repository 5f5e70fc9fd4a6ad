package com.galnovex.chaoke.base.esn;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Application base of the app. It keeps the running Application (the one handed to init, or this
 * one once created) and a Handler on the main thread for code that has no Context of its own.
 */
public class ESNBaseApplication extends Application {

    private static Application sInstance;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Records the running Application. Called from the application delegate before its onCreate,
     * and by this class when it is the Application itself.
     */
    public static void init(Application application) {
        if (application != null) {
            sInstance = application;
        }
    }

    public static Application getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        // The Application itself: its getApplicationContext() is still null while it attaches.
        return sInstance;
    }

    public static Handler getMainHandler() {
        return sMainHandler;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }
}
