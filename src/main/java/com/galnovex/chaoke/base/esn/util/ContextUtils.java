package com.galnovex.chaoke.base.esn.util;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * Holds the Application for code that needs app folders without a Context of its own.
 */
public class ContextUtils {

    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The app's cache folder on external storage, or its internal one when there is none.
     */
    public static File getExternalCacheDir() {
        File dir = sContext.getExternalCacheDir();
        return dir != null ? dir : sContext.getCacheDir();
    }
}
