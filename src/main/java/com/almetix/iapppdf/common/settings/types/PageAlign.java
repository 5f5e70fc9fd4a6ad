package com.almetix.iapppdf.common.settings.types;

/**
 * How a page is fitted into the view: by width, by height, or whichever fits whole.
 */
public enum PageAlign {
    WIDTH, HEIGHT, AUTO
}
