package com.galnovex.sns.im.util.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers of the IM.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** "a.jpg" with "_x" gives "a_x.jpg". */
    public static String appendFileName(String fileName, String append) {
        if (fileName == null) {
            return append;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return fileName + append;
        }
        return fileName.substring(0, dot) + append + fileName.substring(dot);
    }

    /** A size in bytes as text: "512B", "1.5KB", "2.25MB". */
    public static String bytes2kb(long bytes) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return format.format(bytes / 1024f) + "KB";
        } else if (bytes < 1024L * 1024 * 1024) {
            return format.format(bytes / (1024f * 1024f)) + "MB";
        }
        return format.format(bytes / (1024f * 1024f * 1024f)) + "GB";
    }

    /** Copies a file; false when it could not be copied. */
    public static boolean copyFile(String from, String to) {
        try {
            File dest = new File(to);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }




    /** The local path of a file uri: file:// directly, content:// through its data column. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // not readable as a file
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The name part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

}
