package com.pelmetia.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap keeping and publishing: bitmaps held under a key until released, and JPEGs saved to
 * InvoiceScanOCR and announced to the media scanner.
 */
public class bptool {
    public enum ScannerType {
        /** Announce through the scan-file broadcast. */
        RECEIVER,
        /** Announce through a MediaScannerConnection. */
        CONNECTION
    }

    private static final Map<String, Bitmap> held = new HashMap<String, Bitmap>();

    /** Keeps bitmap under key until release(key). */
    public static void init(Context context, Bitmap bitmap, String key, ScannerType type) {
        synchronized (held) {
            held.put(key, bitmap);
        }
    }

    /** Releases the bitmap kept under key. */
    public static void release(String key) {
        Bitmap b;
        synchronized (held) {
            b = held.remove(key);
        }
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /** Saves bitmap as InvoiceScanOCR/&lt;name&gt;.jpg on external storage and announces it. */
    public static File saveAndScan(Context context, Bitmap bitmap, String name, ScannerType type) {
        if (bitmap == null) return null;
        File dir = new File(Environment.getExternalStorageDirectory(), "InvoiceScanOCR");
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            ErrorLogger.log(context, "saveAndScan: " + e);
            return null;
        }
        if (type == ScannerType.CONNECTION) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return file;
    }
}
