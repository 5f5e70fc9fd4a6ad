package com.galnovex.chaoke.base.esn.util;

import com.galnovex.chaoke.base.esn.log.EsnLogger;

/**
 * Log calls of the IM glue code; they go to EsnLogger.
 */
public class YYLog {

    public static void i(String tag, String msg) {
        EsnLogger.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        EsnLogger.w(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        EsnLogger.e(tag, msg, e);
    }
}
