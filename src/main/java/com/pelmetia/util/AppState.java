package com.pelmetia.util;

/**
 * State shared between the capture screen and its background save.
 */
public class AppState {
    /** File that the photo being saved goes to. */
    public static String cachedPath;
}
