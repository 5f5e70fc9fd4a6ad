package com.pelmetia;

/**
 * Constants of the photo SDK.
 */
public class AppConstants {
    /** Folder, under the storage root, that holds one sub-folder per upload group. */
    public static final String APP_DIR_NAME = "photograph";
}
