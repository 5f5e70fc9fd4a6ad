package com.almetix.iapppdf.company.common;

import android.os.Environment;

/**
 * Shared constants of the PDF viewer.
 */
public interface AlmetixConstant {
    /** Working folder of the viewer (temporary PDFs, signatures, sounds, photos, logs). */
    String FILEDIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iAppPDF";
}
