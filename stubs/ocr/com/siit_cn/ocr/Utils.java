// Stand-in for the siit_cn invoice OCR engine: no recognition model ships here, so Recog finds no text; the cut image is the whole input.
package com.siit_cn.ocr;

public class Utils {
    public boolean a;
    public boolean resLoaded;
    private int[] cutImageData = new int[0];
    private int cutWidth;
    private int cutHeight;

    public void LoadRes(String modelDir) {
    }

    public String Recog(int[] pixels, int width, int height, int type) {
        cutImageData = pixels != null ? pixels : new int[0];
        cutWidth = width;
        cutHeight = height;
        return "";
    }

    public int[] getCutImageData() {
        return cutImageData;
    }

    public int getCutImageDataWidth() {
        return cutWidth;
    }

    public int getCutImageDataHeight() {
        return cutHeight;
    }
}
