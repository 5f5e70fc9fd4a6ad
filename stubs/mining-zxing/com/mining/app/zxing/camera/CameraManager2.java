// Stand-in for the mining.app zxing helpers: opens the back camera on a surface, runs its preview and hands single preview frames to a Handler.
package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class CameraManager2 {

    private static CameraManager2 sCameraManager;

    private final Context mContext;
    private Camera mCamera;
    private boolean mPreviewing;
    private Point mPreviewSize;

    private CameraManager2(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (sCameraManager == null) {
            sCameraManager = new CameraManager2(context.getApplicationContext());
        }
    }

    public static CameraManager2 get() {
        return sCameraManager;
    }

    /** Opens the camera and shows its picture on the holder's surface. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("no camera");
            }
            mCamera.setPreviewDisplay(holder);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewSize = size != null ? new Point(size.width, size.height) : new Point(0, 0);
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void startPreview() {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    /** The next preview frame goes to the handler as message what: obj the YUV bytes, arg1 width, arg2 height. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null) {
                        handler.obtainMessage(what, mPreviewSize.x, mPreviewSize.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    public void requestAutoFocus(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (handler != null) {
                        handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
                    }
                }
            });
        }
    }

    /** The square in the middle of the screen where the code is looked for. */
    public Rect getFramingRect() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
