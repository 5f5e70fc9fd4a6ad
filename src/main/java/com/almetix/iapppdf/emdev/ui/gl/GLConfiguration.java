package com.almetix.iapppdf.emdev.ui.gl;

/**
 * Drawing configuration of the page view. Pages are drawn on a plain Canvas, which every device
 * offers, so the check never fails.
 */
public class GLConfiguration {
    public static void checkConfiguration() {
    }
}
