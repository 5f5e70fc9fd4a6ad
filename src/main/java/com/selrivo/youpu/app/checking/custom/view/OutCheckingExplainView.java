/*
 * Builds one out-of-office explanation card: a text field with a live 140-character counter and a
 * single photo slot. Tapping the photo slot only notifies the OnCameraClickListener. The host then
 * calls startCamera directly, or calls setCameraTarget once and later openCameraIfEmpty, which
 * starts the camera only while no photo is set. The camera writes to photoPath, the host passes
 * the result to setImageBitmap, and the remove button clears the slot and deletes the file.
 */
package com.selrivo.youpu.app.checking.custom.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.util.CheckinStorage;
import com.selrivo.youpu.app.checking.widget.RadiuImageView;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

import java.io.File;
import java.io.IOException;

public class OutCheckingExplainView extends LinearLayout implements View.OnClickListener {

    public RadiuImageView photoView;
    public ImageView removeButton;

    private TextView countView;
    private Context context;
    private Activity activity;
    private int requestCode;

    /**
     * Set only by setImageBitmap and cleared only by remove; openCameraIfEmpty reads it.
     */
    private boolean hasPhoto = false;
    private EditText textInput;
    private OnCameraClickListener cameraListener;

    public OutCheckingExplainView(Context context) {
        this(context, null);
    }

    public OutCheckingExplainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    /**
     * The field initializer runs before the constructor body, so photoPath is ready before any
     * camera call. Every instance uses the same file name, so two cards share one photo file.
     */
    public String photoPath =CheckinStorage.getCheckingDir()+File.separator+"checking_upload.jpg";

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_outchecking_explain, this, false);
        addView(view);
        textInput = (EditText) view.findViewById(R.id.et_text);
        photoView = (RadiuImageView) view.findViewById(R.id.iv_addPhoto);
        removeButton = (ImageView) view.findViewById(R.id.iv_remove);
        countView = (TextView) view.findViewById(R.id.tv_checking_number);
        photoView.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Shows the characters left: 130 typed characters show 10. Past 140, the
                    // counter keeps its last value and a toast warns instead.
                    int length = 140 - s.length();
                    if (length >= 0) {
                        countView.setText(length+ "");
                    }else{
                        ToastUtil.showShortToast(getContext(),"字数超出上限！");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public String getTextContent() {
        return textInput.getText().toString() ;
    }

    public void setImageBitmap(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
        removeButton.setVisibility(VISIBLE);
        hasPhoto = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_remove:
                photoView.setImageResource(R.drawable.icon_checking_camera);
                hasPhoto = false;
                removeButton.setVisibility(GONE);
                // Deletes the file by rebuilding the directory and file name rather than reading
                // photoPath.
                File file = new File(CheckinStorage.getCheckingDir(), "checking_upload.jpg");
                if (file.exists())
                    file.delete();
                break;
            case R.id.iv_addPhoto:
                if (cameraListener != null)
                    cameraListener.onAddPhotoClick();
                break;

        }
    }


    /**
     * setCameraTarget must be called first; otherwise activity is still null when it is passed to
     * startCamera.
     */
    public void openCameraIfEmpty() {
    	 if (!hasPhoto){
    		 startCamera(activity,requestCode);
    	 }
    }

    public void setCameraTarget(Activity activity,int code) {
    	this.activity = activity;
    	this.requestCode = code;

    }

    /**
     * 调用系统相机，照片保存到 photoPath
     */
    public void startCamera(Activity activity,int code) {
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

    	// Creates the directory and an empty file so that Uri.fromFile points at an existing path.
    	File dir = new File(CheckinStorage.getCheckingDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(photoPath);
        if(!target.exists()){
        	try {
				target.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        // A file Uri. The camera writes the full-size image there, and the result comes back to
        // the activity's onActivityResult with the given code.
        Uri uri = Uri.fromFile(target);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
           activity.startActivityForResult(intent, code);
    }
    
    /**
     * Holds a single listener; a later call replaces it.
     */
    public void setOnClickCameraListener(OnCameraClickListener listener) {
        this.cameraListener = listener;
    }


    public interface OnCameraClickListener {
        void onAddPhotoClick();
    }
}
