package com.almetix.iapppdf.core.codec;

/**
 * Opens documents of one format.
 */
public interface CodecContext {
    /** fileName is a file path; password may be empty. */
    AbstractCodecDocument openDocument(String fileName, String password);

    /** Opens a document held in memory. */
    AbstractCodecDocument openDocument(byte[] data, String password);
}
