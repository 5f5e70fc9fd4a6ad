package com.galnovex.chaoke.base.esn.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.vo.Files;
import com.galnovex.chaoke.base.esn.vo.MemailFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File reading, writing and classifying.
 */
public class FileUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * File kinds of createFiles, as the attachment code numbers them.
     */
    public static final int TYPE_VIDEO = 6;
    public static final int TYPE_IMAGE = 7;
    public static final int TYPE_AUDIO = 8;

    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * Extensions of each file kind, in the order of ESNConstants.ICON (0 word ... 8 music).
     */
    private static final String[][] KIND_EXT = {
            {"doc", "docx", "wps"}, {"ppt", "pptx"}, {"xls", "xlsx", "et"}, {"txt"}, {"pdf"},
            {"zip", "rar", "7z"}, {"mp4", "3gp", "avi", "mov", "rmvb", "mkv"},
            {"jpg", "jpeg", "png", "gif", "bmp", "webp"}, {"mp3", "amr", "wav", "aac", "m4a"}};

    /**
     * The extension of a path without the dot, in lower case; "" when it has none.
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index + 1).toLowerCase(Locale.getDefault());
    }

    /**
     * The usual extension of a file kind (see ESNConstants.ICON); "" for other.
     */
    public static String getFileExt(int kind) {
        return kind >= 0 && kind < KIND_EXT.length ? KIND_EXT[kind][0] : "";
    }

    private static int getKind(String nameOrExt) {
        String ext = nameOrExt == null ? "" : nameOrExt.contains(".") ? getFileType(nameOrExt)
                : nameOrExt.toLowerCase(Locale.getDefault());
        for (int i = 0; i < KIND_EXT.length; i++) {
            if (Arrays.asList(KIND_EXT[i]).contains(ext)) {
                return i;
            }
        }
        return ESNConstants.ICON.length - 1;
    }

    /**
     * Icon of a file name or extension.
     */
    public static int getFileIcon(String nameOrExt) {
        return ESNConstants.ICON[getKind(nameOrExt)];
    }

    public static boolean isImage(String path) {
        return IMAGE_EXT.contains(getFileType(path));
    }

    public static long getFileLongSize(String path) {
        return path == null ? 0 : getFileLongSize(new File(path));
    }

    public static long getFileLongSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }

    public static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    public static long getDirectorySize(String path) {
        return path == null ? 0 : getDirectorySize(new File(path));
    }

    /**
     * A size for people, e.g. 1536 gives "1.50KB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static byte[] getBytesFromFile(File file) {
        return toByteArray(file);
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] toByteArray(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The text of a file, or null when it cannot be read.
     */
    public static String readFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        byte[] bytes = getBytesFromFile(new File(path));
        try {
            return bytes == null ? null : new String(bytes, CHARSET);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes text to a file, creating its folder; with append it is added at the end.
     */
    public static boolean writeFile(String path, boolean append, String content) {
        if (path == null || content == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), CHARSET);
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * Writes bytes to dir/fileName and returns the file, or null when it fails.
     */
    public static File writeFile(byte[] data, String dir, String fileName) {
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }
    }

    public static boolean writeFile(BufferedInputStream in, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(readAll(in));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
            close(in);
        }
    }

    public static boolean copyFile(File from, File to) throws IOException {
        if (from == null || !from.isFile() || to == null) {
            return false;
        }
        return writeFile(new BufferedInputStream(new FileInputStream(from)), to.getPath());
    }

    /**
     * Saves a bitmap as JPEG.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Attachments made from shared files: type 7 images, 8 audio, 6 video. Uris that do not lead
     * to a readable file are left out; null when none does.
     */
    public static Files createFiles(Context context, int type, Uri... uris) {
        if (uris == null) {
            return null;
        }
        List<MemailFile> list = new ArrayList<MemailFile>();
        for (Uri uri : uris) {
            String path = getPath(context, uri);
            if (path != null && new File(path).isFile()) {
                File file = new File(path);
                list.add(new MemailFile(null, file.getName(), path, file.length(), getFileType(path)));
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        Files files = new Files();
        if (type == TYPE_IMAGE) {
            files.setImage(list);
        } else if (type == TYPE_AUDIO) {
            files.setAudios(list);
        } else if (type == TYPE_VIDEO) {
            files.setVideos(list);
        } else {
            files.setFile(list);
        }
        return files;
    }

    private static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * An Intent that opens the file in an app for its type.
     */
    public static Intent openFile(String path) {
        File file = new File(path);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileType(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
        return intent;
    }

    /**
     * As openFile, letting the user pick the app each time.
     */
    public static Intent openFile2(String path) {
        return Intent.createChooser(openFile(path), null);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
