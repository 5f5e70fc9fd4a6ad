package com.pelmetia.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads and writes UTF-8 text files by folder and name.
 */
public class TextFileWriter {
    public static boolean writeText(Context context, String text, String dir, String name) {
        try {
            File folder = new File(dir);
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            try {
                out.write((text == null ? "" : text).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            ErrorLogger.log(context, "writeText " + name + ": " + e);
            return false;
        }
    }

    /** The file's text, or "" when it cannot be read. */
    public static String readText(Context context, String dir, String name) {
        try {
            InputStream in = new FileInputStream(new File(dir, name));
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            try {
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            } finally {
                in.close();
            }
            return buf.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
