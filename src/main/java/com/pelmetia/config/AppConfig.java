package com.pelmetia.config;

import android.os.Environment;

/**
 * Folders of the OCR module on external storage.
 */
public class AppConfig {
    public static final String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    /** OCR model archive copied from assets and unpacked under sdDir. */
    public static final String zipFileName = "ocrmodel.zip";
    public static final String modelDir = sdDir + "ocrmodel/";
    public static final String ocrResPath = modelDir;
    public static final String cacheDir = sdDir + "photographtestOCR/cache/";
    public static final String TXT_DIR = sdDir + "photographtestOCR/ocrstr/";
}
