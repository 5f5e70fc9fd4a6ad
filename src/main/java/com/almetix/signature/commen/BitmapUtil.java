package com.almetix.signature.commen;

import android.graphics.Bitmap;

/**
 * Bitmap resizing for signature images.
 */
public class BitmapUtil {
    /** The bitmap scaled to width x height (at least 1 x 1). */
    public static Bitmap getSizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
