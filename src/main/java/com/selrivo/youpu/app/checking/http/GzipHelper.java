package com.selrivo.youpu.app.checking.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * This class implements some of Gzip
 */
public class GzipHelper {

    /**
     * @param oStream    the oStream to fill.
     * @param inputBytes the array of bytes to compress.
     * @return the oStream that contains the compressed data.
     */
    public static ByteArrayOutputStream gzip(ByteArrayOutputStream oStream, byte[] inputBytes) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(oStream);
        gzip.write(inputBytes);
        gzip.close();
        return oStream;
    }
}
