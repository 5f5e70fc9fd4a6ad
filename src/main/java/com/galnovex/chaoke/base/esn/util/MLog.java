package com.galnovex.chaoke.base.esn.util;

import com.galnovex.chaoke.base.esn.log.EsnLogger;

/**
 * Log calls of the base library; they go to EsnLogger, which writes to the console and log file
 * as configured.
 */
public class MLog {

    public static void d(String tag, String msg) {
        EsnLogger.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        EsnLogger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        EsnLogger.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        EsnLogger.e(tag, msg);
    }
}
