package com.galnovex.chaoke.base.esn.util;

/**
 * More string helpers of the base library.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Like String.substring, with start and end held within the string, so it never throws for a
     * range that runs past either end.
     */
    public static String substring(String str, int start, int end) {
        if (str == null) {
            return null;
        }
        start = Math.max(0, Math.min(start, str.length()));
        end = Math.max(start, Math.min(end, str.length()));
        return str.substring(start, end);
    }

    /**
     * How often sub occurs in str, counting non-overlapping matches.
     */
    public static int getStrCount(String str, String sub) {
        if (str == null || sub == null || sub.length() == 0) {
            return 0;
        }
        int count = 0;
        int index = str.indexOf(sub);
        while (index != -1) {
            count++;
            index = str.indexOf(sub, index + sub.length());
        }
        return count;
    }
}
