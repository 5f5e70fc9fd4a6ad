// Stand-in for Baidu AIP face SDK: camera frames source.
package com.baidu.aip.face;

import android.content.Context;

import com.baidu.aip.face.camera.CameraControl;

public class CameraImageSource {
    private final CameraControl cameraControl;
    private PreviewView previewView;

    public CameraImageSource(Context context) {
        cameraControl = new CameraControl(context);
    }

    public void setPreviewView(PreviewView view) {
        previewView = view;
        cameraControl.setPreviewView(view);
    }

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
