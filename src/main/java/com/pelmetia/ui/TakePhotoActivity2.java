/*
 * Full-screen camera screen that shows a live preview with a viewfinder frame, captures a JPEG and
 * saves it under the upload group's folder. onResume finds the CameraPreview, registers this
 * activity as its listener and starts the preview, and onPause stops it. The shutter button calls
 * takePicture, and the preview calls back onPictureTaken2. That callback decodes the photo, turns
 * it to portrait and crops it to the current frame on a background task. It then opens
 * PhotoEditActivity when a frame exists, or ClipActivity when none does. The saved path is kept in
 * the static AppState.cachedPath and also passed in the intent.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelmetia.R;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.widget.CameraPreview;
import com.pelmetia.ui.widget.FindFrameView;
import com.pelmetia.util.AppState;
import com.pelmetia.util.BitmapUtils2;
import com.pelmetia.util.DebugLog;
import com.pelmetia.util.DensityUtil2;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * 相机
 *
 */
@SuppressWarnings("deprecation")
public class TakePhotoActivity2 extends BaseActivity implements View.OnClickListener,
        CameraPreview.CameraStatusListener {

    private ImageView takeCamButton;
    private ImageView closeButton;
    /**
     * Set once after the first layout to take_parent's Y minus two thirds of its height; for a
     * height of 300 and Y of 1500 the offset is 200 and the value is 1300.
     */
    public static int viewfinderTop = 0;

    private UpLoadFileGroup uploadGroup;

    private FindFrameView viewfinderView;


    private void initViews() {
        this.viewfinderView = (FindFrameView) this.findViewById(R.id.viewfinder_view);
        this.closeButton = (ImageView) this.findViewById(R.id.iv_close);
        this.closeButton.setOnClickListener(this);// 关闭
        this.takeCamButton = (ImageView) this.findViewById(R.id.iv_take_cam);
        this.takeCamButton.setOnClickListener(this);// 拍照

        this.findViewById(R.id.take_mode1).setOnClickListener(this);//模式选择
        this.findViewById(R.id.take_mode2).setOnClickListener(this);
        this.findViewById(R.id.take_mode3).setOnClickListener(this);
        this.findViewById(R.id.take_mode4).setOnClickListener(this);

        // The listener removes itself on its first call, so the measurement runs once after the
        // first layout pass and not again on later relayouts.
        this.findViewById(R.id.viewfinder_view).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TakePhotoActivity2.this.findViewById(R.id.viewfinder_view).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Integer arithmetic: multiplying before dividing keeps precision, so a height of
                // 301 gives 602 / 3 = 200.
                int offset = (findViewById(R.id.take_parent).getHeight() * 2 / 3);
                TakePhotoActivity2.viewfinderTop = (int) findViewById(R.id.take_parent).getY() - offset;
            }
        });

    }

    @Override
    public void onPictureTaken2(final byte[] pd, Camera camera) {
        showDialog("正在保存");
        // The file name is the current time in milliseconds, so each capture in this screen gets
        // its own file in the upload group's folder.
        AppState.cachedPath = uploadGroup.path + File.separator + System.currentTimeMillis() + ".jpg";
        // The frame is read on the UI thread before the task starts, so the crop uses the frame
        // shown at capture time; a null frame means no crop and routes to ClipActivity.
        final Rect frame = this.viewfinderView.getFrame();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Bitmap bitmap = null;
                ByteArrayInputStream is = new ByteArrayInputStream(pd);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory a full
                // camera image needs.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeStream(is, null, options);
                // Wide or square captures go through rotateBitmap with 90 degrees, so the scale
                // factors below compare a portrait image with the portrait screen.
                if (bitmap.getWidth() >= bitmap.getHeight()) {
                    bitmap = BitmapUtils2.rotateBitmap(bitmap, 90f);
                }
                int bitmapW = bitmap.getWidth();
                int bitmapH = bitmap.getHeight();
                DebugLog.logDebug("PhotoOptUtil", "旋转以后图片宽高 == w :" + bitmap.getWidth() + ",h :" + bitmap.getHeight());
                int screenH = DensityUtil2.getScreenHeight(mContext);
                int screenW = DensityUtil2.getScreenWidth(mContext);
                DebugLog.logDebug("PhotoOptUtil", "屏幕宽高 == w :" + screenW + ",h :" + screenH);
                // Screen pixels per bitmap pixel on each axis; with a 1080-wide screen and a
                // 2160-wide bitmap disW is 0.5, so a frame left of 100 maps to 200 in the bitmap.
                float disW = 1.0f * screenW / bitmapW;
                float disH = 1.0f * screenH / bitmapH;
                Bitmap mbitmap = bitmap;
                if (frame != null) {
                    DebugLog.logDebug("PhotoOptUtil", "frame的宽高 == w :" + frame.width() + ",h :" + frame.height());
                    // Each screen coordinate is divided by its own axis factor; the resulting
                    // rectangle must lie inside the bitmap or createBitmap throws
                    // IllegalArgumentException.
                    mbitmap = Bitmap.createBitmap(mbitmap, (int) (frame.left / disW), (int) (frame.top / disH), (int) (frame.width() / disW),
                            (int) (frame.height() / disH));
                    DebugLog.logDebug("PhotoOptUtil", "f裁剪后图片的宽高 == w :" + mbitmap.getWidth() + ",h :" + mbitmap.getHeight());
                }
                // The cropped, or uncropped, bitmap is compressed and then written to the path
                // chosen before capture.
                Bitmap saveBitmap = BitmapUtils2.compressBitmap(mbitmap, AppState.cachedPath, mContext);
                BitmapUtils2.saveBitmapToFile(saveBitmap, AppState.cachedPath);
                System.gc();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after saving, so the dialog and the next screen are
                // handled here.
                dismissDialog();
                if (frame != null) {
                    Intent intent = new Intent(mContext, PhotoEditActivity.class);
                    intent.putExtra("path", AppState.cachedPath);
                    startActivity(intent);
                } else {
                    //注意跳转到ClipActivity
                    Intent intent = new Intent(mContext, ClipActivity.class);
                    intent.putExtra(ClipActivity.EXTRA_FILE_PATH, AppState.cachedPath);
                    intent.putExtra("item_photo", uploadGroup);

                    intent.putExtra("Clip0", "0");

                    startActivity(intent);
                }

                // Finishing means the camera is not on the back stack behind the next screen.
                finish();
            }
        }.execute();
    }

    /**
     * The four mode buttons select frame indices 0 to 3 in the viewfinder; close finishes without
     * capturing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {// 关闭
            finish();
        } else if (id == R.id.iv_take_cam) {// 拍照
            previewView.takePicture();
        } else if (id == R.id.take_mode1) {
            viewfinderView.setFrame(0);
        } else if (id == R.id.take_mode2) {
            viewfinderView.setFrame(1);
        } else if (id == R.id.take_mode3) {
            viewfinderView.setFrame(2);
        } else if (id == R.id.take_mode4) {
            viewfinderView.setFrame(3);
        }
    }

    /**
     * Assigned in onResume rather than onCreate; onPause and the shutter click depend on that
     * having run.
     */
    private CameraPreview previewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.siitactivity_take_phtot2);
        // Must be present, since onPictureTaken2 reads its path for the save location.
        uploadGroup = (UpLoadFileGroup) getIntent().getSerializableExtra("item_photo");
        initViews();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        previewView.stopPreview();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up on every resume and the listener re-registered before the preview restarts,
        // pairing with stopPreview in onPause.
        previewView = (CameraPreview) findViewById(R.id.preview_view);
        previewView.setOnCameraStatusListener(this);
        previewView.startPreview();
    }
}
