/*
 * Wraps android.util.Log so that each tagged message at every level is printed only when IS_DEBUG
 * is true. With IS_DEBUG false, those methods return without output, while getStackTraceString
 * still delegates straight to the platform.
 */
package com.galnovex.uap.um.log;

/**
 * 日志封装
 * 
 */
public class Log {
    /**
     * This is a compile-time constant set to false, so the guarded branches below cannot run.
     * Turning logging on means changing this value and rebuilding.
     */
    private static final boolean IS_DEBUG = false;

    public static void w(String tag, String msg) {

        if (IS_DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg) {

        if (IS_DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (IS_DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) {
            android.util.Log.w(tag, msg, tr);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) {
            android.util.Log.d(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) {
            android.util.Log.i(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (IS_DEBUG) {
            android.util.Log.e(tag, msg, tr);
        }
    }

    public static void w(String tag, Throwable tr) {
    }

    /**
     * This method is not gated by IS_DEBUG, so it returns the formatted trace even while logging
     * is off.
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * Shortcut that logs at info level under the fixed tag "system", and so is silenced by the
     * same flag.
     */
    public static void i(String msg) {
        i("system", msg);
    }
}
