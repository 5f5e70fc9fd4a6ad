package com.selrivo.youpu.contacts;

/**
 * Matches the index letters of the contact list: a value matches a keyword it starts with.
 */
public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.startsWith(keyword);
    }
}
