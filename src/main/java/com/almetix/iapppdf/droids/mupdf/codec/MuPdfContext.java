package com.almetix.iapppdf.droids.mupdf.codec;

import android.util.Log;

import com.almetix.iapppdf.core.codec.AbstractCodecDocument;
import com.almetix.iapppdf.core.codec.CodecContext;
import com.almetix.iapppdf.core.codec.PdfRendererDocument;
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens PDF documents with the MuPDF engine (native library "mupdf"). Where the engine is not
 * present the document is opened for viewing with the platform renderer instead.
 */
public class MuPdfContext implements CodecContext {
    private static final String TAG = "MuPdfContext";
    private static boolean engineLoaded;

    static {
        try {
            System.loadLibrary("mupdf");
            engineLoaded = true;
        } catch (Throwable e) {
            Log.w(TAG, "MuPDF engine not available: " + e);
        }
    }

    public static boolean isEngineLoaded() {
        return engineLoaded;
    }

    @Override
    public AbstractCodecDocument openDocument(String fileName, String password) {
        if (engineLoaded) {
            return new MuPdfDocument(this, MuPdfDocument.FORMAT_PDF, fileName, password, null);
        }
        try {
            return new PdfRendererDocument(this, new File(fileName));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public AbstractCodecDocument openDocument(byte[] data, String password) {
        if (engineLoaded) {
            return new MuPdfDocument(this, MuPdfDocument.FORMAT_PDF, data, password, null);
        }
        try {
            File dir = AbstractActionActivity.context != null ? AbstractActionActivity.context.getCacheDir()
                    : new File(System.getProperty("java.io.tmpdir"));
            File file = File.createTempFile("doc", ".pdf", dir);
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            file.deleteOnExit();
            return new PdfRendererDocument(this, file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
