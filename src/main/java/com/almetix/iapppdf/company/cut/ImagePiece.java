package com.almetix.iapppdf.company.cut;

import android.graphics.Bitmap;

/**
 * One slice of a split image and the file it was saved to.
 */
public class ImagePiece {
    private final Bitmap bitmap;
    private final String filePath;

    public ImagePiece(Bitmap bitmap, String filePath) {
        this.bitmap = bitmap;
        this.filePath = filePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFilePath() {
        return filePath;
    }
}
