package com.ralnebex.redpacketsdk.utils;

import android.util.Log;

/**
 * Debug log of the red packet responses.
 */
public class RPLogger {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
