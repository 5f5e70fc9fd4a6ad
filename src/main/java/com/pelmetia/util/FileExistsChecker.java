package com.pelmetia.util;

import com.pelmetia.config.AppConfig;

import java.io.File;

/**
 * Whether an image already has recognised text in the OCR cache.
 */
public class FileExistsChecker {
    public static boolean hasCacheFile(String imagePath) {
        return imagePath != null && new File(AppConfig.cacheDir, InvoiceUtils.getBaseName(imagePath) + ".txt").exists();
    }
}
