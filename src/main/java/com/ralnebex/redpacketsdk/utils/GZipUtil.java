package com.ralnebex.redpacketsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips a file (the ID card photos) for upload; an unreadable file gives an empty array.
 */
public class GZipUtil {
    public static byte[] compress(String filePath) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(filePath);
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                gzip.write(buffer, 0, n);
            }
            in.close();
            gzip.close();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }
        return out.toByteArray();
    }
}
