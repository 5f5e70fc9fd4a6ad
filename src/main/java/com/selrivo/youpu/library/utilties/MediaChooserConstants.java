package com.selrivo.youpu.library.utilties;

/**
 * Settings shared by the media chooser screens.
 */
public class MediaChooserConstants {
    /** The folder under Pictures where taken photos are saved and listed first. */
    public static String folderName = "YouPu";
}
