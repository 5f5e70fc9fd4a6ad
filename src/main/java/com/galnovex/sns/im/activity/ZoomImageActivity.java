/*
 * Shows one local image file, named by the "path" extra, in a zoomable PhotoView, decoded to fit
 * the screen, and closes on a touch that reaches the activity.
 */
package com.galnovex.sns.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.ui.widget.photoview.PhotoView;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.io.File;

/**
 * Title: ZoomImageActivity<br>
 * Description: 放大照片<br>
 */

public class ZoomImageActivity extends SimpleTopbarActivity {

    /**
     * 放大图片的路径
     */
    private String path;
    /**
     * 放大图片的view
     */
    private PhotoView zoomImageView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zoomimage);
        zoomImageView = (PhotoView) findViewById(R.id.zoom_image_view);
        path = getIntent().getStringExtra("path");
        // The screen's pixel width and height bound the decode size passed to LocalBigImageUtil,
        // so a large photo is not decoded at full size.
        DisplayMetrics dm = new DisplayMetrics();
        ZoomImageActivity.this.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        File f = new File(path);
        // A missing file leaves the view empty and shows a toast instead.
        if (f.exists()) {
            Bitmap bitmap = LocalBigImageUtil.getBitmapFromFile(path, width, height);
            zoomImageView.setImageBitmap(bitmap);
        } else {
            ToastUtil.showLong(this, getString(R.string.im_origin_img_dont_exist));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Any touch-down that reaches the activity finishes it; the event is still passed on
            // to super.
            case MotionEvent.ACTION_DOWN:
                finish();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected Object getTopbarTitle() {
        // The topbar title is given as a string resource id.
        return R.string.album_view_photo;
    }
}
