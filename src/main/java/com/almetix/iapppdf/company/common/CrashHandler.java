package com.almetix.iapppdf.company.common;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes uncaught exceptions to FILEDIR_PATH/log/crash.log, then hands them to the previous
 * handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler, AlmetixConstant {
    private Thread.UncaughtExceptionHandler previous;

    public void init() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(FILEDIR_PATH + "/log");
            dir.mkdirs();
            PrintWriter w = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
            ex.printStackTrace(w);
            w.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "write crash log", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
