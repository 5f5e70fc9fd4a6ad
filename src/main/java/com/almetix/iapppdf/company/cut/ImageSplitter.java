package com.almetix.iapppdf.company.cut;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cuts an image into xPiece columns by yPiece rows (for a seal stamped across pages) and saves
 * each slice as PNG to filePath + index + ".png", left to right, top to bottom.
 */
public class ImageSplitter {
    public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece, String filePath) {
        List<ImagePiece> pieces = new ArrayList<ImagePiece>();
        if (bitmap == null || xPiece <= 0 || yPiece <= 0) {
            return pieces;
        }
        int w = bitmap.getWidth() / xPiece;
        int h = bitmap.getHeight() / yPiece;
        for (int y = 0; y < yPiece; y++) {
            for (int x = 0; x < xPiece; x++) {
                Bitmap piece = Bitmap.createBitmap(bitmap, x * w, y * h, Math.max(1, w), Math.max(1, h));
                String path = filePath + (y * xPiece + x) + ".png";
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    piece.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (IOException e) {
                    Log.e("ImageSplitter", "save " + path, e);
                }
                pieces.add(new ImagePiece(piece, path));
            }
        }
        return pieces;
    }
}
