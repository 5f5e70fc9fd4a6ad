package com.almetix.iapppdf.common.bitmaps;

import android.graphics.Bitmap;

/**
 * A reference to a rendered Android bitmap.
 */
public class BitmapRef {
    private final Bitmap bitmap;

    public BitmapRef(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
