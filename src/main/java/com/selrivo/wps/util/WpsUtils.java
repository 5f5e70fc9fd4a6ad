package com.selrivo.wps.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class WpsUtils {
    private static final String[] WORD = { "doc", "docx", "dot", "dotx", "wps", "wpt", "txt", "rtf" };
    private static final String[] EXCEL = { "xls", "xlsx", "xlt", "xltx", "et", "ett", "csv" };
    private static final String[] PRESENTATION = { "ppt", "pptx", "pot", "potx", "pps", "dps", "dpt" };
    private static final String[] PDF = { "pdf" };

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean in(String path, String[] exts) {
        String ext = extension(path);
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExcel(String path) {
        return in(path, EXCEL);
    }

    public static boolean isPresentation(String path) {
        return in(path, PRESENTATION);
    }

    public static boolean isPdf(String path) {
        return in(path, PDF);
    }

    /** Word, spreadsheet, presentation or PDF files, which WPS opens. */
    public static boolean isSupportedFile(File file) {
        String path = file.getName();
        return in(path, WORD) || isExcel(path) || isPresentation(path) || isPdf(path);
    }

    public static String getMimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
        return type == null ? "*/*" : type;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The text of an asset file, or null when it cannot be read. */
    public static String readAsset(String name, Context context) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
