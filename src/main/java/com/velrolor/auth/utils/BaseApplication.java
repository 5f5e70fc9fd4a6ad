package com.velrolor.auth.utils;

import android.app.Application;
import android.content.Context;

/**
 * Application that keeps its context for code without one (toasts, resources).
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
