package com.almetix.iapppdf.emdev.utils;

/**
 * Null-safe emptiness checks.
 */
public class LengthUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
