package com.galnovex.chaoke.base.esn.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.attachment.MoreOptionClickListener;
import com.galnovex.chaoke.base.esn.util.Util;

import java.io.File;
import java.io.IOException;

/**
 * Bottom sheet to take a photo or pick one for a topic icon. The photo comes back to the activity
 * with MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE (its file is getTakePhotoPath), a
 * picked picture with REQUEST_CODE_PICK_PHOTO.
 */
public class PickPhotoDialog {

    public static final int REQUEST_CODE_PICK_PHOTO = 1;

    private final MFragmentActivity mActivity;
    private final Dialog mDialog;
    private String mTakePhotoPath;

    public PickPhotoDialog(MFragmentActivity activity) {
        mActivity = activity;
        View content = LayoutInflater.from(activity).inflate(R.layout.dialog_user_avatar, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (v.getId() == R.id.tv_take_photo) {
                    takePhoto();
                } else if (v.getId() == R.id.tv_select_picture) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
                }
            }
        };
        content.findViewById(R.id.tv_take_photo).setOnClickListener(listener);
        content.findViewById(R.id.tv_select_picture).setOnClickListener(listener);
        content.findViewById(R.id.tv_avatar_cancel).setOnClickListener(listener);
        mDialog = new Dialog(activity, R.style.action_sheet);
        mDialog.setContentView(content);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
    }

    private void takePhoto() {
        try {
            File photo = File.createTempFile(Util.createFileName(16), ".jpg",
                    mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mTakePhotoPath = photo.getAbsolutePath();
            ToolsPagerView.checkPersimission(mActivity, photo,
                    MoreOptionClickListener.OPTION_CAPTURE_REQUEST_CODE);
        } catch (IOException e) {
            // no file to write to: the camera is not opened
            mTakePhotoPath = null;
        }
    }

    /**
     * The file the camera writes the last photo to; null before one is taken.
     */
    public String getTakePhotoPath() {
        return mTakePhotoPath;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
