/*
 * Runs an android.hardware.Camera preview inside this SurfaceView, driven by the holder callbacks.
 * surfaceCreated opens the camera by cameraId unless one was passed to setCamera, attaches the
 * holder and sets the display orientation. surfaceChanged then picks preview and picture sizes by
 * screen width and starts the preview, and surfaceDestroyed releases the camera. settingFlesh
 * works on the same camera field and opens it on demand. The context must be an Activity, because
 * surfaceCreated casts it.
 */
package com.pelmetia.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelmetia.util.DensityUtil2;

import java.util.List;

/**
 * 相机预览的SurfaceView
 */
@SuppressLint("NewApi")
@TargetApi(9)
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder surfaceHolder;
    private Context context;

    private ToneGenerator toneGenerator;

    public CameraSurfaceView(Context context) {
        this(context, null);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        try {
            // Push buffers were needed for camera preview on old platform versions; any exception
            // here is swallowed so construction still completes.
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } catch (Exception ignored) {

        }
        getHolder().setKeepScreenOn(true);
        // Registering this view as its own callback is what drives opening, starting and releasing
        // the camera.
        getHolder().addCallback(this);
        surfaceHolder = getHolder();
    }

    /**
     * Written only by settingFlesh; surfaceChanged works on its own local parameters object.
     */
    private Camera.Parameters parameters = null;

    @SuppressLint("NewApi")
    private int computeDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        // Maps the display rotation to degrees and combines it with the sensor's mounting angle;
        // an unmatched rotation leaves the display angle at 0.
        int result = 0;
        Camera.CameraInfo info =
            new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + result) % 360;
            // The front preview is mirrored, so the angle is reversed: sensor 270 at rotation 0
            // gives (270+0)%360=270, then (360-270)%360=90.
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // Adding 360 keeps the operand non-negative: sensor 90 at rotation 270 gives
            // (90-270+360)%360=180.
            result = ((info.orientation - result) +360) % 360;
        }
        // The result is stored in the field as well as returned.
        displayOrientation=result;
        return result;
    }

    /**
     * 旋转camera关闭打开后的旋转参数
     */
    private int displayOrientation;


    /**
     * 自动对焦回调，将结果转发给聚焦监听
     */
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Does nothing when no focus listener has been set.
            if (autoFocusListener != null) {
                autoFocusListener.onAutoFocus2(success);
            }
        }
    };

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
            // The tone generator is created on the first shutter event and reused afterwards.
            if (toneGenerator == null)
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
        }
    };

    public void releaseCamera() {
        // The preview callback is cleared before stopping and releasing, and the field is nulled.
        // A second call then does nothing, and later code reopens the camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public int getPreCameraId() {
        // cameraId is set only by its initializer, so this returns 0.
        return cameraId;
    }

    private int cameraId = 0;

    /**
     * Once a camera is injected, surfaceCreated uses it instead of opening one; surfaceDestroyed
     * still releases it.
     */
    public void setCamera(Camera camera) {
        System.out.println("+++setCamera"+camera);
        this.camera = camera;
    }

    private Camera camera;

    /**
     * 获得最合适的相机尺寸
     */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int percent) {
        // Returns null for a null or empty list; height is ignored. Example: screen width 1080,
        // percent 1, widths 1280, 1024, 720 give differences 200, 56, 360, so 1024 is chosen.
        // Because the comparison is strict, ties keep the earlier size.
        Camera.Size result = null;
        if (sizes != null && sizes.size() > 0) {

            // 选取宽度与屏幕宽度（乘以倍数）最接近的尺寸
            int picWidth = DensityUtil2.getScreenWidth(getContext()) * percent;
            
            int[] widthPercent = new int[sizes.size()];
            int i = 0;
            for (Camera.Size size : sizes) {
                widthPercent[i] = Math.abs(size.width-picWidth);
                i++;
            }
            
            int index = 0;
            int cPercent = 0;
            for(int c=0;c< widthPercent.length;c++){
                // The first entry seeds the running minimum.
                if(c == 0){
                    cPercent = widthPercent[c];
                    index = 0;
                }else{
                    if(widthPercent[c] < cPercent){
                        cPercent = widthPercent[c]; 
                        index = c;
                    }
                }
            }
            result = sizes.get(index);

        }
        return result;
    }

    public void setListenerSavePic(SavePicListener listener) {
        this.savePicListener = listener;
    }

    /**
     * 拍照监听
     */
    public interface SavePicListener {
    }

    public void setOnAutoFocusListener(AutoFocusListener listener) {
        autoFocusListener = listener;
    }

    /**
     * 聚焦监听
     */
    public interface AutoFocusListener {
        public void onAutoFocus2(boolean success);
    }

    private AutoFocusListener autoFocusListener;

    private SavePicListener savePicListener;

    public void settingFlesh(int isFlesh) {
        // 0 selects auto flash, 1 off and 2 on; any other value re-applies the current parameters
        // unchanged. A failure to open the camera or a rejected mode is swallowed.
        try {
            if (camera == null) {
                System.out.println("--------settingFlesh");
                camera = Camera.open(cameraId);
            }
            if (camera != null) {
                parameters = camera.getParameters();
                if (isFlesh == 0) {
                    // 自动
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (isFlesh == 1) {
                    // 关闭
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                } else if (isFlesh == 2) {
                    // 打开闪光灯
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                }
                camera.setParameters(parameters);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Does nothing until a camera exists; the width and height arguments are not used, since
        // sizes come from the screen width.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> previewSize = parameters.getSupportedPreviewSizes();
            List<Camera.Size> pictureSize = parameters.getSupportedPictureSizes();
            // Only errors during size selection are swallowed; setParameters and startPreview sit
            // outside this try, so their exceptions propagate.
            try {

                Camera.Size ssize = getOptimalSize(previewSize, 1);
                Camera.Size psize = getOptimalSize(pictureSize, 1);
                if (ssize != null) {
                    parameters.setPreviewSize(ssize.width, ssize.height);
                }
                if (psize != null) {
                    parameters.setPictureSize(psize.width, psize.height);
                }
            } catch (Exception e) {
            }
            camera.setParameters(parameters);
            camera.startPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera == null) {
                System.out.println("--------surcaceCreater");
                camera = Camera.open(cameraId);
            }
            // The holder is attached here, before surfaceChanged starts the preview.
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(computeDisplayOrientation((Activity) context, cameraId, camera));
            requestLayout();
        } catch (Exception exception) {
            // Any failure, including a non-Activity context, releases the camera. surfaceChanged
            // then skips the preview because the field is null.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A camera supplied through setCamera is released here too; the next surfaceCreated opens
        // one by cameraId.
        releaseCamera();
    }
}
