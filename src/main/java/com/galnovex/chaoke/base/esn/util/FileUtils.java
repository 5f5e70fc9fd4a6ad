package com.galnovex.chaoke.base.esn.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;

/**
 * File and folder operations on paths.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * The name part of a path, e.g. "a.txt" for "/x/a.txt".
     */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    /**
     * Adds suffix before the extension, e.g. ("a.jpg", "_thrumb") gives "a_thrumb.jpg".
     */
    public static String appendFileName(String fileName, String suffix) {
        if (fileName == null) {
            return null;
        }
        int index = fileName.lastIndexOf('.');
        if (index <= 0) {
            return fileName + suffix;
        }
        return fileName.substring(0, index) + suffix + fileName.substring(index);
    }

    /**
     * A byte count in KB, or MB from 1024 KB on, e.g. 2048 gives "2.00KB".
     */
    public static String bytes2kb(long bytes) {
        DecimalFormat df = new DecimalFormat("0.00");
        double kb = bytes / 1024.0;
        if (kb >= 1024) {
            return df.format(kb / 1024) + "MB";
        }
        return df.format(kb) + "KB";
    }

    public static boolean copyFile(String from, String to) {
        try {
            return FileUtil.copyFile(new File(from), new File(to));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.isFile() && file.delete();
    }

    /**
     * Deletes a folder with all it holds.
     */
    public static boolean deleteDir(File dir) {
        return FileUtil.deleteFile(dir);
    }

    /**
     * Copies (or, with move, moves) everything in srcDir into desDir, keeping the tree.
     */
    public static boolean copyOrMoveDir(File srcDir, File desDir, boolean move) throws IOException {
        if (srcDir == null || !srcDir.isDirectory()) {
            return false;
        }
        if (!desDir.exists() && !desDir.mkdirs()) {
            return false;
        }
        File[] children = srcDir.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(desDir, child.getName());
                boolean ok = child.isDirectory() ? copyOrMoveDir(child, target, move)
                        : FileUtil.copyFile(child, target);
                if (!ok) {
                    return false;
                }
            }
        }
        if (move) {
            FileUtil.deleteFile(srcDir);
        }
        return true;
    }

    /**
     * The whole text of a file as it is stored; null when it cannot be read.
     */
    public static StringBuilder readFile(File file, String charsetName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), charsetName);
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
            return sb;
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
