package com.pelmetia;

/**
 * Stand-in for the photo SDK's native edge-detection library: finds the bounds of the non-
 * background content of an ARGB pixel array and crops to a four-corner region, in plain Java.
 */
public class PhotoJNI {
    private int lastWidth;
    private int lastHeight;

    /**
     * The document frame as {left, top, right, bottom}: the bounds of pixels that differ clearly
     * from the corner colour, or the whole image when none do.
     */
    public int[] getFrame(int[] pixels, int width, int height) {
        int bg = pixels.length > 0 ? pixels[0] : 0;
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (differs(pixels[y * width + x], bg)) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return new int[]{0, 0, width, height};
        }
        return new int[]{left, top, right + 1, bottom + 1};
    }

    /** The frame's corners as x,y pairs: top-left, top-right, bottom-left, bottom-right. */
    public int[] getFourPoint(int[] pixels, int width, int height) {
        int[] f = getFrame(pixels, width, height);
        return new int[]{f[0], f[1], f[2], f[1], f[0], f[3], f[2], f[3]};
    }

    /**
     * Crops the pixels to the bounding box of the four corners (x,y pairs as getFourPoint gives
     * them); GetWidth and GetHeight then tell the size of the result.
     */
    public int[] RepairOutImage(int[] pixels, int width, int height, int[] points) {
        int left = Math.max(0, Math.min(points[0], points[4]));
        int right = Math.min(width, Math.max(points[2], points[6]));
        int top = Math.max(0, Math.min(points[1], points[3]));
        int bottom = Math.min(height, Math.max(points[5], points[7]));
        lastWidth = Math.max(1, right - left);
        lastHeight = Math.max(1, bottom - top);
        int[] out = new int[lastWidth * lastHeight];
        for (int y = 0; y < lastHeight; y++) {
            int sy = Math.min(height - 1, top + y);
            for (int x = 0; x < lastWidth; x++) {
                out[y * lastWidth + x] = pixels[sy * width + Math.min(width - 1, left + x)];
            }
        }
        return out;
    }

    public int GetWidth(int[] pixels) {
        return lastWidth;
    }

    public int GetHeight(int[] pixels) {
        return lastHeight;
    }

    private static boolean differs(int a, int b) {
        int d = Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
                + Math.abs((a & 0xff) - (b & 0xff));
        return d > 60;
    }
}
