package com.almetix.iapppdf.droids.mupdf.codec;

import com.almetix.iapppdf.core.codec.AbstractCodecDocument;
import com.almetix.iapppdf.core.codec.CodecContext;

/**
 * Opens PDF documents with the MuPDF engine (native library "mupdf").
 */
public class MuPdfContext implements CodecContext {

    static {
        System.loadLibrary("mupdf");
    }

    @Override
    public AbstractCodecDocument openDocument(String fileName, String password) {
        return new MuPdfDocument(this, MuPdfDocument.FORMAT_PDF, fileName, password, null);
    }

    @Override
    public AbstractCodecDocument openDocument(byte[] data, String password) {
        return new MuPdfDocument(this, MuPdfDocument.FORMAT_PDF, data, password, null);
    }
}
