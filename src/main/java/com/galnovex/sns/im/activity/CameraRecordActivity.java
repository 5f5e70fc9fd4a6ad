/*
 * Runs a camera screen where a long press records video and a single tap takes a photo, and the
 * captured file is passed on for preview and confirmation. Touches go through processRecordTouch:
 * a long press calls startRecording, lifting or cancelling the finger calls stopRecord, and a
 * confirmed tap calls startTakePicture, which hands the JPEG bytes to takePicture for decoding and
 * saving on a pool thread. Each path opens CameraRecordPreViewActivity with request code 1 for
 * video or 2 for photo. onActivityResult then either returns the path to this activity's caller or
 * deletes the file and resets the view. The videoPath, photoPath, orientation and duration fields
 * are shared between these steps.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;

@SuppressWarnings("deprecation")
public class CameraRecordActivity extends CameraRecorderBaseActivity {

    public static final String TAG = CameraRecordActivity.class.getSimpleName();
    /**
     * Created lazily on the first touch and reused for every later event.
     */
    GestureDetector gestureDetector;

    @Override
    protected boolean processRecordTouch(MotionEvent event) {
        if (gestureDetector == null) {
            // 录制、拍照手势事件监听
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    isLongPress = true;
                    if (CameraRecordActivity.this.startRecording()) {
                        mZoomProgressBtn.enlargeBtn();
                    }
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    startTakePicture();
                    return super.onSingleTapUp(e);
                }
            });
        }
        // Every event is fed to the detector first so that it can time long presses and confirm
        // taps, even when the event is also handled below.
        boolean isConsumed = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that began as a long press ends a recording, so lifting the
                // finger after a tap does nothing here.
                if (isLongPress) {
                    mZoomProgressBtn.onDestroy();
                    mZoomProgressBtn.narrowBtn();
                    stopRecord();
                    isLongPress = false;
                }
                break;
        }
        return isConsumed;
    }

    /**
     * 拍照
     */
    private void startTakePicture() {
        if (mCamera != null) {
            try {
                mCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, Camera camera) {
                        // The camera is released as soon as the bytes arrive, because after this
                        // the screen moves on to the preview instead of shooting again.
                        takePicture(data);
                        releaseCamera();
                    }
                });
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
    }

    /**
     * 开始录制
     */
    public boolean startRecording() {
        boolean bRet = false;
        // An existing recorder is reused; otherwise initRecorder must succeed before any listener
        // is attached.
        if (null != mediaRecorder || initRecorder()) {
            // Info and error callbacks are routed to onInfo and onError, which both end the
            // recording through stopRecord.
            mediaRecorder.setOnInfoListener(this);
            mediaRecorder.setOnErrorListener(this);
            try {
                mediaRecorder.start();
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.start();
                switchCameraBtn.setVisibility(View.GONE);
                backBtn.setVisibility(View.GONE);
                chronometer.setVisibility(View.VISIBLE);
                // Only a successful start returns true, which is what lets the long-press handler
                // enlarge the record button.
                bRet = true;
            } catch (Exception e) {
                YYIMLogger.e("video", "startRecording error:" + e.getMessage());
                // A failed start frees the recorder and leaves bRet false.
                releaseRecorder();
            }
        }
        return bRet;
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        if (chronometer != null) {
            chronometer.stop();
            // The length is measured from the chronometer's base, for example a base of 10000 ms
            // and a current elapsed time of 15500 ms give a duration of 5500 ms, which is later
            // returned as video_duration.
            duration = SystemClock.elapsedRealtime() - chronometer.getBase();
        }

        if (null != mediaRecorder) {
            // Listeners are cleared first so that stopping cannot fire onInfo or onError, which
            // would call stopRecord again.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);

            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // which is why the catch branch reports the clip as too short.
                mediaRecorder.stop();
                releaseRecorder();
                releaseCamera();

                // The preview opens only when the output file really exists on disk.
                if (YMStorageUtil.isFileExist(videoPath)) {
                    openVideoPreviewPage();
                }
            } catch (Exception e) {
                ToastUtil.showShort(CameraRecordActivity.this, CameraRecordActivity.this.getString(R.string.im_video_record_too_short));
                releaseRecorder();
                releaseCamera();
                resetView();
                YYIMLogger.e("video", "stopRecording error:" + e.getMessage());
            }

            switchCameraBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            chronometer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Hitting the recorder's maximum duration ends the clip the same way a finger lift does;
        // other info codes are only logged.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {// 录制达到最大时长
            stopRecord();
        } else {
            YYIMLogger.d("Recording error has occurred onInfo. Stopping the recording . what :" + what + " , extra :" + extra);
        }
    }

    @Override
    public void onError(MediaRecorder arg0, int what, int extra) {
        stopRecord();
        YYIMLogger.d("Recording error has occurred onError. Stopping the recording . what :" + what + " , extra :" + extra);
    }

    /**
     * 处理照片数据
     */
    private void takePicture(final byte[] data) {
        // 播放拍照声音
        shootSound();
        // 转化照片
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Decoding and saving run on the pool thread so the UI thread is not blocked
                    // by large bitmaps.
                    Bitmap matrixBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (frontCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        // 水平翻转
                        Matrix matrix = new Matrix();
                        // A scale of -1 on x mirrors front-camera shots horizontally, so the saved
                        // photo is not a mirror image.
                        matrix.postScale(-1f, 1f);
                        matrixBitmap = Bitmap.createBitmap(matrixBitmap, 0, 0, matrixBitmap.getWidth(), matrixBitmap.getHeight(), matrix, true);
                    }

                    // The file name is the current time in milliseconds plus .jpg.
                    photoPath = YMStorageUtil.getExternalImagePath() + File.separator + System.currentTimeMillis() + ".jpg";
                    orientation = myOrientationDetector.getOrientation();
                    Matrix matrix = new Matrix();
                    // The bitmap is rotated by the orientation detector's angle, and the same
                    // value is passed to the preview to choose its layout.
                    matrix.postRotate(orientation);
                    LocalBigImageUtil.save(Bitmap.createBitmap(matrixBitmap, 0, 0, matrixBitmap.getWidth(), matrixBitmap.getHeight(), matrix, true), photoPath);

                    // Opening the preview has to happen on the UI thread, and again only when the
                    // saved file exists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (YMStorageUtil.isFileExist(photoPath)) {
                                openPhotoPreviewPage();
                            }
                        }
                    });
                } catch (Exception e) {
                    YYIMLogger.e("photo", "takePicture error:" + e.getMessage());
                    // Any decode or save failure puts the screen back to its capture state instead
                    // of opening a preview.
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
     * 拍照的声音
     */
    public void shootSound() {
        try {
            AudioManager meng = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int volume = meng.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

            // The click is played only when the notification stream volume is not zero.
            if (volume != 0) {
                if (shootMP == null) {
                    // The player is created once and reused; MediaPlayer.create returns null if
                    // the sound cannot be loaded, so the next line checks for that.
                    shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                }
                if (shootMP != null) {
                    shootMP.start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 打开视频预览界面
     */
    private void openVideoPreviewPage() {
        if (optPanel != null) {
            optPanel.setVisibility(View.GONE);
        }
        if (switchCameraBtn != null) {
            switchCameraBtn.setVisibility(View.GONE);
        }

        Intent intent = new Intent(this, CameraRecordPreViewActivity.class);
        intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_PATH, videoPath);
        intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_TYPE, CameraRecordPreViewActivity.TYPE_VIDEO);
        intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_ORIENTATION, orientation);
        // Request code 1 marks a video result in onActivityResult.
        startActivityForResult(intent, 1);
        // Passing 0 and 0 turns off the switching animation.
        overridePendingTransition(0, 0);
    }

    /**
     * 打开相片预览界面
     */
    private void openPhotoPreviewPage() {
        if (optPanel != null) {
            optPanel.setVisibility(View.GONE);
        }
        if (switchCameraBtn != null) {
            switchCameraBtn.setVisibility(View.GONE);
        }

        Intent intent = new Intent(this, CameraRecordPreViewActivity.class);
        intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_PATH, photoPath);
        intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_TYPE, CameraRecordPreViewActivity.TYPE_IMAGE);
        intent.putExtra(CameraRecordPreViewActivity.EXTRA_MEDIA_ORIENTATION, orientation);
        // Request code 2 marks a photo result in onActivityResult.
        startActivityForResult(intent, 2);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // The result goes back on this activity's own launch intent. Here media_type is 1
                // for video and 2 for photo, which differs from the preview's type constants.
                Intent intent = CameraRecordActivity.this.getIntent();
                Bundle bundle = new Bundle();

                if (requestCode == 1) {
                    bundle.putString("media_path", videoPath);
                    bundle.putLong("video_duration", duration);
                    bundle.putInt("media_type", 1);
                } else {
                    bundle.putString("media_path", photoPath);
                    bundle.putInt("media_type", 2);

                    // The media scanner broadcast makes the new photo visible to gallery apps; no
                    // broadcast is sent for videos.
                    Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoPath));
                    sendBroadcast(intent2);
                }

                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                CameraRecordActivity.this.finish();
            } else {
                // Any result other than RESULT_OK, including the preview's cancel button, resets
                // the view and deletes the captured file on a background thread.
                resetView();

                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(requestCode == 1 ? videoPath : photoPath);
                        file.delete();
                    }
                });
            }
        }
    }
}
