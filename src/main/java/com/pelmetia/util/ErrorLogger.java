package com.pelmetia.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends error lines, with a time stamp, to error.log in the app's files folder.
 */
public class ErrorLogger {
    private static final String TAG = "ErrorLogger";

    public static void log(Context context, String message) {
        Log.e(TAG, message);
        File file = new File(context.getFilesDir(), "error.log");
        try {
            FileWriter w = new FileWriter(file, true);
            try {
                w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + message + "\n");
            } finally {
                w.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write", e);
        }
    }

    public static void logError(Context context, String message) {
        log(context, message);
    }
}
