package com.almetix.iapppdf.core.codec;

/**
 * Size (in points) and rotation (degrees) of a page as the codec reports them.
 */
public class CodecPageInfo {
    public int width;
    public int height;
    public int dpi;
    public int rotation;
    public int version;
}
