/*
 * Loads the crash_analysis native library once when the class is first used and declares its
 * native entry points. If loading fails, loaded stays false and a warning is logged; calling a
 * native method then throws UnsatisfiedLinkError.
 */
package com.selrivo.youpu.exception;

import android.util.Log;

public final class NativeCrashHandler {

    private static boolean loaded;

    static {
        loaded = false;
        try {
            System.loadLibrary("crash_analysis");
            loaded = true;
        } catch (Throwable e) {
            Log.w("NativeCrashHandler", "Load library failed.");
        }
    }

    private NativeCrashHandler() {
    }

    private static native void native_init(String path);

    private static native void native_process(String sign);

    private static native void native_unint();

    public static native void native_exception();

}
