package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.ui.component.topbar.ImagePreviewConfirmBtn;

/**
 * Shows a picture just taken (CAMERA_FILE_PATH); the confirm button returns it with result code
 * 99, the code the callers read as a camera capture.
 */
public class CameraEditActivity extends SimpleTopbarActivity {

    public static final String EXTRA_CAMERA_FILE_PATH = "CAMERA_FILE_PATH";
    public static final int RESULT_CAMERA = 99;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_camera_edit);
        ImageView image = (ImageView) findViewById(R.id.camera_edit_image);
        String path = getIntent().getStringExtra(EXTRA_CAMERA_FILE_PATH);
        if (path != null) {
            image.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    @Override
    protected Class<?>[] getTopbarRightFuncArray() {
        return new Class<?>[]{ImagePreviewConfirmBtn.class};
    }

    public void onConfirm() {
        Intent data = new Intent();
        data.putExtra(EXTRA_CAMERA_FILE_PATH, getIntent().getStringExtra(EXTRA_CAMERA_FILE_PATH));
        data.putExtra("IS_ORIGINAL", getIntent().getBooleanExtra("IS_ORIGINAL", false));
        setResult(RESULT_CAMERA, data);
        finish();
    }
}
