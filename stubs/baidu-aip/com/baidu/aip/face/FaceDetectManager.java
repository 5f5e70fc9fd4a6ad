// Stand-in for Baidu AIP face SDK: detection loop; this host's camera gives no frames, so a start reports "no face in view" (type 6) once.
package com.baidu.aip.face;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectManager {
    private static final int DETECT_NO_FACE = 6;

    public interface OnFaceDetectListener {
        void onDetectFace(int type, FaceInfo[] faceInfos, ImageFrame frame);
    }

    private final List<DetectRegionProcessor> preProcessors = new ArrayList<DetectRegionProcessor>();
    private CameraImageSource imageSource;
    private OnFaceDetectListener faceDetectListener;
    private FaceFilter.OnTrackListener trackListener;
    private boolean running;

    public FaceDetectManager(Context context) {
    }

    public void setImageSource(CameraImageSource source) {
        imageSource = source;
    }

    public void setOnFaceDetectListener(OnFaceDetectListener listener) {
        faceDetectListener = listener;
    }

    public void setOnTrackListener(FaceFilter.OnTrackListener listener) {
        trackListener = listener;
    }

    public void addPreProcessor(DetectRegionProcessor processor) {
        preProcessors.add(processor);
    }

    public void start() {
        if (running) return;
        running = true;
        if (imageSource != null) imageSource.getCameraControl().start();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (running && faceDetectListener != null) faceDetectListener.onDetectFace(DETECT_NO_FACE, null, null);
            }
        });
    }

    public void stop() {
        running = false;
        if (imageSource != null) imageSource.getCameraControl().stop();
    }
}
