/*
 * Camera screen for an OCR flow: it captures a photo and saves the full image to a timestamped
 * file in a SIIT_IMAGE folder on external storage. It then opens MyOCR1002 with that path. The
 * four mode buttons are hidden, so the viewfinder keeps whatever frame it starts with, although
 * their handlers stay wired. Leaving by back or the close button reports "OCR识别失败" through
 * PhotoSDkApi first. Preview start and stop follow onResume and onPause, and CameraPreview calls
 * onPictureTaken2 after the shutter button.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelmetia.PhotoSDkApi;
import com.pelmetia.R;
import com.pelmetia.ui.widget.CameraPreview;
import com.pelmetia.ui.widget.FindFrameView;
import com.pelmetia.util.BitmapUtils2;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * 相机
 *
 */
@SuppressWarnings("deprecation")
public class TakePhotoActivityNew extends BaseActivity implements View.OnClickListener,
        CameraPreview.CameraStatusListener {

    private ImageView takeCamButton;
    private ImageView closeButton;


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

        // INVISIBLE keeps the buttons' layout space but they can no longer be tapped, so the
        // setFrame branches in onClick are not reached from the screen.
        this.findViewById(R.id.take_mode1).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.take_mode2).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.take_mode3).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.take_mode4).setVisibility(View.INVISIBLE);

    }

    /**
     * Written on the background thread and read in onPostExecute; null there signals a failed
     * decode.
     */
    public Bitmap photoBitmap;

    @Override
    public void onPictureTaken2(final byte[] pd, Camera camera) {
        showDialog("开始保存");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ByteArrayInputStream is = new ByteArrayInputStream(pd);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                photoBitmap = BitmapFactory.decodeStream(is, null, options);
                // decodeStream returns null when the bytes cannot be decoded; the screen then
                // stays open so the user can shoot again.
                if (photoBitmap == null) {
                    return null;
                }

                // Wide or square images are passed to rotateBitmap with 90 degrees before saving.
                if (photoBitmap.getWidth() >= photoBitmap.getHeight()) {
                    photoBitmap = BitmapUtils2.rotateBitmap(photoBitmap, 90f);
                }

                String path = savePath;
                // Creates the SIIT_IMAGE folder if needed; the mkdirs result is not checked.
                new File(path).getParentFile().mkdirs();
                Bitmap saveBitmap = BitmapUtils2.compressBitmap(photoBitmap, path, mContext);
                BitmapUtils2.saveBitmapToFile(saveBitmap, path);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                dismissDialog();
                // Only a decoded image leads on to recognition; otherwise just the dialog closes.
                if (photoBitmap != null) {
                    Intent intent = new Intent(mContext, MyOCR1002.class);
                    intent.putExtra("path", savePath);
                    startActivity(intent);
                    finish();
                }

            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // The failure result is set before the default back handling closes the screen.
        PhotoSDkApi.init(mContext).setOCRResult("OCR识别失败");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {// 关闭
            PhotoSDkApi.init(mContext).setOCRResult("OCR识别失败");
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

    private CameraPreview previewView;
    /**
     * Computed once when the activity is created, so a retake after a failed decode writes to the
     * same file name.
     */
    private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SIIT_IMAGE/"
            + System.currentTimeMillis() + ".jpg";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.siitactivity_take_phtot2);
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
        // Re-fetched and re-registered on each resume, then the preview starts; onPause stops it.
        previewView = (CameraPreview) findViewById(R.id.preview_view);
        previewView.setOnCameraStatusListener(this);
        previewView.startPreview();
    }
}
