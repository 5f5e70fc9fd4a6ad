/*
 * Takes a still photo on a confirmed single tap, saves it to the path in the launch intent's
 * "path" extra, and opens a preview where the user keeps or discards it. The flow runs from
 * processRecordTouch to takePhoto and then to the camera callback, which calls savePhoto and
 * releases the camera. savePhoto plays the shutter sound, then on a pool thread decodes the image,
 * mirrors it when frontCamera is 1, saves it and writes the EXIF rotation. Back on the UI thread,
 * openPreview or resetView runs. onActivityResult either finishes with RESULT_OK or resets the
 * screen and deletes the file. The camera, path, orientation and panel fields come from the base
 * class.
 */
package com.selrivo.youpu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.sns.im.activity.CameraRecordPreViewActivity;
import com.galnovex.sns.im.activity.CameraRecorderBaseActivity;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * 照片
 */
public class TakePhotoActivity extends CameraRecorderBaseActivity {

    /**
     * Created lazily on the first touch and reused for later events.
     */
    GestureDetector gestureDetector;

    /**
     * 初始化相机界面
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        // Sets camera face 1 before the base class runs its own init; savePhoto mirrors the image
        // when frontCamera is 1.
        initCameraFace(1);
        super.init(savedInstanceState);
    }

    /**
     * Each touch event goes through the gesture detector, and only a confirmed single tap acts.
     * Long press and ACTION_UP do nothing, and the detector's result is returned.
     */
    @Override
    protected boolean processRecordTouch(MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    takePhoto();
                    return super.onSingleTapUp(e);
                }

            });
        }
        boolean result = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {

        }
        return result;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // With no open camera the tap is ignored.
        if (mCamera != null) {
            try {
                // Only a JPEG callback is passed; the shutter sound is played by hand in
                // savePhoto. releaseCamera runs as soon as the save work is queued, because the
                // byte array already holds the image.
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, Camera camera) {
                        savePhoto(data);
                        releaseCamera();
                    }
                });
            } catch (Exception e) {
                // A failure to start the capture is only logged, and the view is not reset.
                YYIMLogger.d(e);
            }
        }
    }

    /**
     * 保存图片
     */
    private void savePhoto(final byte[] data) {
        playShutterSound();
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The decoded Bitmap carries no EXIF data, so the rotation is written to the
                    // saved file afterwards.
                    Bitmap oriBit = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (frontCamera == 1) {
                        Matrix m = new Matrix();
                        // Scaling x by -1 flips the image horizontally, so a pixel near the left
                        // edge ends up near the right edge.
                        m.postScale(-1, 1);   //镜像水平翻转
                        oriBit = Bitmap.createBitmap(oriBit, 0, 0, oriBit.getWidth(), oriBit.getHeight(), m, true);
                    }
                    photoPath = getIntent().getStringExtra("path");
                    LocalBigImageUtil.save(oriBit,photoPath);
                    // This must run after the save, because ExifInterface edits the file that is
                    // already on disk.
                    fixExifOrientation(photoPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The preview opens only if the file exists; otherwise the view is
                            // reset. Any exception during decoding or saving is logged and resets
                            // the view, with no preview.
                            if (YMStorageUtil.isFileExist(photoPath)) {
                                openPreview();
                            } else {
                                resetView();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any decode, save or EXIF failure is logged and resets the view on the UI
                    // thread, with no preview.
                    YYIMLogger.d(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetView();
                        }
                    });
                }
            }
        });
    }

    /**
     * 打开预览
     */
    private void openPreview() {
        // The capture controls are hidden before the preview opens.
        if (optPanel != null) {
            optPanel.setVisibility(View.GONE);
        }
        if (switchCameraBtn != null) {
            switchCameraBtn.setVisibility(View.GONE);
        }
        Intent i = new Intent(TakePhotoActivity.this, CameraRecordPreViewActivity.class);
        // Media type 0 and the orientation stored by fixExifOrientation go to the preview; request
        // code 1 is matched in onActivityResult.
        i.putExtra("extra_media_path", photoPath);
        i.putExtra("extra_media_type", 0);
        i.putExtra("extra_media_orientation", orientation);
        startActivityForResult(i, 1);
        // Passing 0 and 0 turns off the transition animation.
        overridePendingTransition(0, 0);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK from the preview passes OK to this activity's caller and closes it; any other result
        // resets the view and deletes the saved file on a pool thread.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                resetView();
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //删除缓存文件
                        new File(photoPath).delete();
                    }
                });
            }
        }
    }

    /**
     * 播放快门声音
     */
    public void playShutterSound() {
        // Plays only when the notification volume is non-zero. The player is created once and
        // reused, and any failure is swallowed.
        try {
            AudioManager meng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            if (volume != 0) {
                if (shootMP == null)
                    shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null)
                    shootMP.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 按拍摄方向写入照片的 EXIF 旋转信息
     */
    private void fixExifOrientation(String path) {
        // The orientation is read when the save runs, not when the shutter fires, and is stored
        // for openPreview.
        orientation = myOrientationDetector.getOrientation();
        try {
            ExifInterface exif = new ExifInterface(path);
            // A value of zero or less writes nothing. For 90, 180 and 270 the tag is set to
            // ExifInterface's rotate-90, rotate-180 and rotate-270 codes (6, 3 and 8); any other
            // positive value saves with no change.
            if (orientation > 0) {
                switch (orientation) {
                    case 90:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(6));
                        break;
                    case 180:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(3));
                        break;
                    case 270:
                        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(8));
                        break;
                }
                exif.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
