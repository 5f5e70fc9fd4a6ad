package com.galnovex.chaoke.base.esn.util;

/**
 * Build settings chosen at start: whether this is a debug build.
 */
public class BuildCfg {

    private static boolean sDebug;

    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
