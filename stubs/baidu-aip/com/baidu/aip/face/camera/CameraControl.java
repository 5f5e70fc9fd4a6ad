// Stand-in for Baidu AIP face SDK: camera control; it asks for the camera permission and, once granted, counts as started (frames never arrive on this host).
package com.baidu.aip.face.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.aip.face.PreviewView;

public class CameraControl {
    private final Context context;
    private PermissionCallback permissionCallback;
    private PreviewView previewView;
    private int displayOrientation;
    private boolean started;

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

    public void start() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (permissionCallback != null) permissionCallback.onRequestPermission();
            return;
        }
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
