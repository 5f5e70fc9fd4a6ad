package com.pelmetia.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelmetia.module.PhotoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Finding photos in the gallery and in folders, and copying them into a group folder.
 */
public class MediaFileUtils {

    /** The .jpg/.jpeg/.png files of a folder, oldest first; empty when the folder is missing. */
    public static ArrayList<PhotoModel> getPhotosInDirectory(Context context, File dir) {
        ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            String n = f.getName().toLowerCase();
            if (f.isFile() && (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))) {
                list.add(new PhotoModel(f.getAbsolutePath()));
            }
        }
        return list;
    }

    /** All images of the media store, newest first. */
    public static ArrayList<PhotoModel> getGalleryPhotos(Context context) {
        ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null) {
                    list.add(new PhotoModel(path));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The file path behind a file: or media-store content: uri, or null. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c == null) return null;
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Copies each image into dir under a new time-based name; returns how many were copied.
     */
    public static int saveBitmaps(List<String> paths, Context context, String dir, Context logContext) {
        File folder = new File(dir);
        folder.mkdirs();
        int copied = 0;
        for (String path : paths) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            File out = new File(folder, System.currentTimeMillis() + "_" + copied + (dot > 0 ? name.substring(dot) : ".jpg"));
            try {
                InputStream in = new FileInputStream(path);
                try {
                    OutputStream os = new FileOutputStream(out);
                    try {
                        byte[] b = new byte[8192];
                        int n;
                        while ((n = in.read(b)) > 0) os.write(b, 0, n);
                    } finally {
                        os.close();
                    }
                } finally {
                    in.close();
                }
                copied++;
            } catch (IOException e) {
                ErrorLogger.log(logContext, "saveBitmaps " + path + ": " + e);
            }
        }
        return copied;
    }
}
