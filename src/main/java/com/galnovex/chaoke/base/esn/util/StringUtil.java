package com.galnovex.chaoke.base.esn.util;

import java.util.Collection;

/**
 * String helpers of the base library.
 */
public class StringUtil {

    /**
     * True for null, "" and the text "null".
     */
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }

    public static boolean isNotEmptyOrNull(String str) {
        return !isEmptyOrNull(str);
    }

    /**
     * The number in str, or defValue when str is not a whole number.
     */
    public static int parseInt(String str, int defValue) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long parseLong(String str, long defValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * str without surrounding white space; null stays null.
     */
    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Removes every leading and trailing occurrence of mark, e.g. trim(",a,b,", ",") is "a,b".
     */
    public static String trim(String str, String mark) {
        if (str == null || mark == null || mark.length() == 0) {
            return str;
        }
        while (str.startsWith(mark)) {
            str = str.substring(mark.length());
        }
        while (str.endsWith(mark)) {
            str = str.substring(0, str.length() - mark.length());
        }
        return str;
    }

    /**
     * Joins the items with separator; with quote each item is put in single quotes, e.g.
     * "'a','b'" for an SQL in-list.
     */
    public static String collectionToString(Collection<?> items, boolean quote, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                if (quote) {
                    sb.append('\'').append(item).append('\'');
                } else {
                    sb.append(item);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True for a non-empty text of digits only.
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * The colour of a "#RRGGBB" or "#AARRGGBB" text, or defColor when it is not one.
     */
    public static int parseColor(String color, int defColor) {
        try {
            return android.graphics.Color.parseColor(color);
        } catch (Exception e) {
            return defColor;
        }
    }

    /**
     * str cut to maxLength characters with suffix added when it was longer; null stays null.
     */
    public static String getSubString(String str, int maxLength, String suffix) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + suffix;
    }
}
