// Stand-in for Baidu AIP face SDK: camera control; it asks for the camera permission and, once granted, opens the front camera (the first one when none faces front) and hands its preview frames (NV21) to the preview callback.
package com.baidu.aip.face.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.baidu.aip.face.PreviewView;

public class CameraControl {
    private final Context context;
    private PermissionCallback permissionCallback;
    private PreviewView previewView;
    private int displayOrientation;
    private boolean started;
    private Camera camera;
    private Camera.PreviewCallback previewCallback;

    public CameraControl(Context context) {
        this.context = context;
    }

    public void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    public void setPreviewView(PreviewView view) {
        previewView = view;
    }

    public void setDisplayOrientation(int rotation) {
        displayOrientation = rotation;
    }

    /** Where the preview frames go (the detection loop). */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
    }

    public void start() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) permissionCallback.onRequestPermission();
            return;
        }
        if (camera == null) {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) id = i;
            }
            try {
                camera = Camera.open(id);
            } catch (RuntimeException e) {
                return; // no camera
            }
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        }
        started = true;
    }

    public void stop() {
        started = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public boolean isStarted() {
        return started;
    }
}
