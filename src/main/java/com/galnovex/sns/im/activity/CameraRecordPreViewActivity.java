/*
 * Shows a captured photo or video full screen and lets the user confirm it or retake it, with the
 * path, type and orientation read from the launch intent. Confirm returns that same intent with
 * RESULT_OK. Cancel finishes without setting a result, so the caller receives RESULT_CANCELED.
 * Videos show a first-frame thumbnail and a play button, and photos are loaded with Glide.
 */
package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.common.ToastUtil;

public class CameraRecordPreViewActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_MEDIA_PATH = "extra_media_path";
    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    public static final String EXTRA_MEDIA_ORIENTATION = "extra_media_orientation"; // 多媒体方向

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 0;

    private View cancelBtn; // 重拍按钮
    private TextView confimBtn; // 确定按钮
    private View videoPlayBtn; // 视频播放按钮
    private ImageView videoTumb; // 视频封面

    @Override
    protected void init(Bundle savedInstanceState) {
        // The preview always runs full screen, and the layout chosen below depends on the capture
        // orientation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isShowVerticalView()) {
            setContentView(R.layout.activity_record_video_preview_vertical);
        } else {
            setContentView(R.layout.activity_record_video_preview_horizontal);
        }
        cancelBtn = findViewById(R.id.cancel_btn);
        confimBtn = (TextView) findViewById(R.id.confirm_btn);
        videoPlayBtn = findViewById(R.id.video_play_btn);
        videoTumb = (ImageView) findViewById(R.id.media_thumb);

        cancelBtn.setOnClickListener(this);
        confimBtn.setOnClickListener(this);
        if (isVideoType()) {
            confimBtn.setText(R.string.im_use_video_tip);
            videoTumb.setImageBitmap(buildVideoThumbnail());
            videoPlayBtn.setOnClickListener(this);
            videoPlayBtn.setVisibility(View.VISIBLE);
        } else {
            confimBtn.setText(R.string.im_use_photo_tip);
            // Images are loaded from the file path with Glide, scaled to fit and shown without a
            // fade.
            Glide.with(CameraRecordPreViewActivity.this).load(getExtraMediaPath()).fitCenter().dontAnimate().into(videoTumb);
            videoPlayBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 创建视频首帧缩略图
     *
     * @return Bitmap
     */
    private Bitmap buildVideoThumbnail() {
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        try {
            media.setDataSource(getExtraMediaPath());
            // Asks for the sync frame at or before 1 microsecond, which is effectively the first
            // keyframe. On any failure this method returns null and the thumbnail stays empty.
            return media.getFrameAtTime(1, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        } catch (Exception e) {
        } finally {
            // The retriever is released in every case, including when reading the frame fails.
            try { media.release(); } catch (java.io.IOException e) { }
        }

        return null;
    }

    /**
     * 是否显示竖屏模式
     *
     * @return boolean
     */
    private boolean isShowVerticalView() {
        int orientation = getIntent().getIntExtra(EXTRA_MEDIA_ORIENTATION, 0);
        // An angle of 0 or 180, or a missing extra, gives the vertical layout; any other angle,
        // such as 90 or 270, gives the horizontal one.
        return (orientation == 0 || orientation == 180);
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the exit animation, matching the caller, which also opens this screen without
        // one.
        overridePendingTransition(0, 0);
    }

    /**
     * 拍照/摄像路径
     */
    private String getExtraMediaPath() {
        return getIntent().getStringExtra(EXTRA_MEDIA_PATH);
    }

    /**
     * 拍照/摄像 类型
     */
    private boolean isVideoType() {
        // A missing type extra counts as an image.
        return getIntent().getIntExtra(EXTRA_MEDIA_TYPE, TYPE_IMAGE) == TYPE_VIDEO;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            finish();
        } else if (v.getId() == R.id.confirm_btn) {
            // Returning the unchanged launch intent is enough, because the caller rebuilds its own
            // result from the paths it kept.
            setResult(RESULT_OK, getIntent());
            finish();
        } else if (v.getId() == R.id.video_play_btn) {
            Intent intent = IMHelper.getVideoFileIntent(getExtraMediaPath());
            if (intent != null) {
                try {
                    // Opening the video needs an external player; if none can handle the intent,
                    // the exception is caught and a toast is shown.
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showShort(CameraRecordPreViewActivity.this, CameraRecordPreViewActivity.this.getString(R.string.im_no_third_app_to_beopen));
                }
            }
        }
    }
}
