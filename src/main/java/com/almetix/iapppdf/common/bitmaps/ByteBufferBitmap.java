package com.almetix.iapppdf.common.bitmaps;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Rendered page pixels (ARGB_8888) that can be turned into an Android bitmap.
 */
public class ByteBufferBitmap {
    private final int width;
    private final int height;
    private final ByteBuffer pixels;

    public ByteBufferBitmap(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.pixels = ByteBuffer.allocateDirect(width * height * 4);
        Bitmap src = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        src.copyPixelsToBuffer(pixels);
        pixels.rewind();
    }

    public ByteBufferBitmap(int width, int height, ByteBuffer pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ByteBuffer getPixels() {
        return pixels;
    }

    public BitmapRef toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        pixels.rewind();
        if (pixels.remaining() >= width * height * 4 && width > 0 && height > 0) {
            bitmap.copyPixelsFromBuffer(pixels);
        }
        pixels.rewind();
        return new BitmapRef(bitmap);
    }
}
