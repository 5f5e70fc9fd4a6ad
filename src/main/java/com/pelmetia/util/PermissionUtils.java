package com.pelmetia.util;

import android.hardware.Camera;

/**
 * Camera access check for devices where the permission result cannot be read: the camera counts
 * as allowed when it can be opened.
 */
public class PermissionUtils {
    public static boolean hasCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
