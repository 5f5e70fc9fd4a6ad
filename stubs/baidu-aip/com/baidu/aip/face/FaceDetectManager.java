// Stand-in for Baidu AIP face SDK: detection loop over the camera's preview frames (NV21). A face is the box of the
// frame's skin-coloured pixels (chroma Cr 133-173, Cb 77-127), when they cover over 2% of it; the head pose is not
// estimated (read as level). Each frame is reported (type 0 with the face, or 6: no face in view), and a face to the
// track listener with its picture, meeting the criteria when it is as wide as the tracker's smallest face.
package com.baidu.aip.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.baidu.aip.FaceSDKManager;
import com.baidu.aip.ImageFrame;
import com.baidu.idl.facesdk.FaceInfo;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectManager {
    private static final int DETECT_NO_FACE = 6;

    public interface OnFaceDetectListener {
        void onDetectFace(int type, FaceInfo[] faceInfos, ImageFrame frame);
    }

    private final Context context;
    private final List<DetectRegionProcessor> preProcessors = new ArrayList<DetectRegionProcessor>();
    private CameraImageSource imageSource;
    private OnFaceDetectListener faceDetectListener;
    private FaceFilter.OnTrackListener trackListener;
    private boolean running;
    private int faceId;
    private boolean faceInView;

    public FaceDetectManager(Context context) {
        this.context = context;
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
        if (imageSource != null) {
            imageSource.getCameraControl().setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    if (running) detect(data, size.width, size.height);
                }
            });
            imageSource.getCameraControl().start();
        }
    }

    public void stop() {
        running = false;
        if (imageSource != null) imageSource.getCameraControl().stop();
    }

    private void detect(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        int left = width, top = height, right = -1, bottom = -1, skin = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int vu = width * height + (y >> 1) * width + (x & ~1);
                int cr = nv21[vu] & 0xff, cb = nv21[vu + 1] & 0xff;
                int r = clamp(luma + 1.402 * (cr - 128));
                int g = clamp(luma - 0.344 * (cb - 128) - 0.714 * (cr - 128));
                int b = clamp(luma + 1.772 * (cb - 128));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
                if (cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127) {
                    skin++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        ImageFrame frame = new ImageFrame(argb, width, height);
        if (skin * 50 <= width * height) {
            if (faceInView && trackListener != null) {
                trackListener.onTrack(new FaceFilter.TrackedModel(FaceFilter.Event.OnLeave, null, false));
            }
            faceInView = false;
            if (faceDetectListener != null) faceDetectListener.onDetectFace(DETECT_NO_FACE, null, frame);
            return;
        }
        boolean entered = !faceInView;
        if (entered) faceId++;
        faceInView = true;
        FaceInfo face = new FaceInfo();
        face.face_id = faceId;
        face.mWidth = right - left + 1;
        face.mCenter_x = (left + right) / 2;
        face.mCenter_y = (top + bottom) / 2;
        if (faceDetectListener != null) faceDetectListener.onDetectFace(0, new FaceInfo[] {face}, frame);
        if (trackListener != null) {
            Bitmap picture = Bitmap.createBitmap(argb, top * width + left, width, face.mWidth, bottom - top + 1,
                    Bitmap.Config.ARGB_8888);
            boolean criteria = face.mWidth >= FaceSDKManager.getInstance().getFaceTracker(context).get_min_face_size();
            trackListener.onTrack(new FaceFilter.TrackedModel(entered ? FaceFilter.Event.OnEnter
                    : FaceFilter.Event.OnUpdate, picture, criteria));
        }
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
