package com.ralnebex.redpacketsdk.utils;

import android.util.Log;

/**
 * Debug log of the red packet requests.
 */
public class Logger2 {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
