package com.galderel.http.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for downloads.
 */
public class FileUtils2 {

    /**
     * Makes the file's folder and the file itself when they are missing; an existing file is kept.
     */
    public static void prepareFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Cannot create " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create " + file);
        }
    }
}
