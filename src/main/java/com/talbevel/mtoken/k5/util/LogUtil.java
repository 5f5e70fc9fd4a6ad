package com.talbevel.mtoken.k5.util;

import android.util.Log;

/**
 * Logging of the token library; debug lines only when enabled.
 */
public class LogUtil {
    public static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
