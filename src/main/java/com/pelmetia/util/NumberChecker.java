package com.pelmetia.util;

/**
 * Whether OCR text is a plain decimal number.
 */
public class NumberChecker {
    /** Digits with at most one decimal point inside, e.g. "123" or "12.50"; false for null. */
    public static boolean isNumber(String s) {
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }
}
