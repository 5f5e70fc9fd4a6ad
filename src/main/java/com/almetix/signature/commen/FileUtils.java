package com.almetix.signature.commen;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files of handwriting and signatures.
 */
public class FileUtils {
    /** A new file path for a handwriting image under FILEDIR_PATH/tempsignatures. */
    public static String getPdfWriteImagePath() {
        File dir = new File(AlmetixConstant.FILEDIR_PATH, "tempsignatures");
        dir.mkdirs();
        return new File(dir, "handwrite_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * Writes the bitmap to path; quality is 0..100 or null for 100. JPEG gets a white background
     * under transparent parts. Returns false when the bitmap is null or the file cannot be
     * written.
     */
    public static boolean saveImage(Bitmap bitmap, String path, Bitmap.CompressFormat format, Integer quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap out = bitmap;
        if (format == Bitmap.CompressFormat.JPEG && bitmap.hasAlpha()) {
            out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            out.eraseColor(0xFFFFFFFF);
            new android.graphics.Canvas(out).drawBitmap(bitmap, 0, 0, null);
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            boolean ok = out.compress(format, quality == null ? 100 : quality, fos);
            fos.close();
            return ok;
        } catch (IOException e) {
            Log.e("FileUtils", "save " + path, e);
            return false;
        }
    }

    /** Saves the view's strokes (cut to their bounds) as a PNG; false when there are none. */
    public static boolean savePdfWriteImage(PDFHandWriteView view, String path) {
        if (view == null || view.isEmpty()) {
            return false;
        }
        RectF area = view.getAdjustiveCoordinatesRect(1.0f);
        return saveImage(view.exportToBitmapArea(area), path, Bitmap.CompressFormat.PNG, null);
    }
}
