package com.galnovex.sns.im.util.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

    /** Copies (or moves, when move is true) a folder's content into another. */
    public static void copyOrMoveDir(File from, File to, boolean move) throws IOException {
        if (from == null || !from.exists()) {
            return;
        }
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyOrMoveDir(child, new File(to, child.getName()), move);
                }
            }
        } else if (!copyFile(from.getPath(), to.getPath())) {
            throw new IOException("cannot copy " + from);
        }
        if (move) {
            from.delete();
        }
    }

    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** The name part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    public static String readFile(File file, String charset) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
