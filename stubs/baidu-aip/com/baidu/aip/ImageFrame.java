// Stand-in for Baidu AIP face SDK: one camera frame (ARGB pixels).
package com.baidu.aip;

public class ImageFrame {
    private final int[] argb;
    private final int width;
    private final int height;

    public ImageFrame(int[] argb, int width, int height) {
        this.argb = argb;
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
