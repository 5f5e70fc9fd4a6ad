/*
 * Shows a form for creating a topic with a required name, an optional description and an optional
 * icon. Tapping the icon opens PickPhotoDialog. A gallery pick (request code 1) or a photo file
 * written to photoPath (request code 37121) sets imagePath and shows a preview. On submit, a
 * chosen icon is uploaded first and the server path it returns is passed to the create call;
 * without an icon the topic is created with an empty logo. A successful create returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.selrivo.youpu.app.topic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.PickPhotoDialog;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;
import java.io.IOException;

public class TopicAddActivity extends MFragmentActivity2 {

    private EditText topicNameEdit;
    private EditText topicDescEdit;
    private ImageView iconView;
    /**
     * Temp file created for a new photo after the permission is granted; when the result arrives,
     * the dialog's own photo path replaces it if the dialog exists.
     */
    private String photoPath;


    @Override protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topic_add);
        String string = getString(R.string.feed_topic_name);
        TextView tv_topicName = (TextView) findViewById(R.id.tv_topic_name_info);
        // The label string resource is parsed as HTML, so any tags in it become text styling.
        tv_topicName.setText(Html.fromHtml(string));

        findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        findViewById(R.id.et_topic_add_icon).setOnClickListener(clickListener);
        iconView = (ImageView) findViewById(R.id.iv_topic_add_img);
        iconView.setOnClickListener(clickListener);
        topicDescEdit = (EditText) findViewById(R.id.et_topic_add_desc);
        topicNameEdit = (EditText) findViewById(R.id.et_topic_add_name);
    }


    AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override protected void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // The name is the only required field; an empty name shows a toast and sends
                    // nothing.
                    if (TextUtils.isEmpty(topicNameEdit.getText())) {
                        ToastUtil.showShortToast(
                                context,
                                getString(R.string.feed_topic_title_not_null));
                    } else {
                        // Without a chosen image the topic is created at once with an empty logo.
                        // Otherwise the file is uploaded first, and the progress dialog stays up
                        // until the create call answers, or is dismissed if the upload's
                        // error_code is not "0".
                        if (TextUtils.isEmpty(imagePath)) {
                            createTopic("");
                        } else {
                            TopicApi.getInstance()
                                    .uploadFile(imagePath, new MAsyncTask.OnTaskListener() {
                                        @Override public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface apiCommand) {
                                            showProgressDialog("");
                                        }

                                        @Override public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface apiCommand, String result) {
                                            Jmodel jmodel = GsonUtils.getJmodel(result, FileInfo.class);
                                            if ("0".equals(jmodel.getError_code())) {
                                                FileInfo fileInfo = (FileInfo) jmodel.getData();
                                                createTopic(fileInfo.getPath());
                                            } else {
                                                dismissProgressDialog();
                                            }
                                        }
                                    });
                        }
                    }
                    break;
                case R.id.et_topic_add_icon:
                case R.id.iv_topic_add_img:
                    // A new dialog is built on each tap and kept in photoDialog, because the 37121
                    // result later reads the photo path from it.
                    photoDialog = new PickPhotoDialog(TopicAddActivity.this);
                    photoDialog.show();
                    break;
            }
        }

        // Sends the current name, description and logo path. handleCreateResult dismisses the
        // progress dialog and passes the result to HttpResultUtil.showErrorByTipLevel. On
        // error_code "0" it sets RESULT_OK with an empty intent and finishes; other codes keep the
        // form open for another try.
        private void createTopic(String logo) {
            TopicApi.getInstance()
                    .addTopic(topicNameEdit.getText().toString(), topicDescEdit.getText().toString(), logo, new MAsyncTask.NewOnTaskListener() {
                        @Override public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface anEnum, Object result) {
                            handleCreateResult(taskMessage, anEnum, (Jmodel) result);
                        }

                        @Override public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface anEnum) {
                        }

                        public void handleCreateResult(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface apiCommand, Jmodel object) {
                            dismissProgressDialog();
                            HttpResultUtil.showErrorByTipLevel(context, object);
                            if ("0".equals(object.getError_code())) {
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
        }
    };
    private PickPhotoDialog photoDialog;


    /**
     * Request code 16 is a permission request. Only the first result is checked.
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 16:
                // On a grant, a temp .jpg named by Util.createFileName(16) is created in the app's
                // external Pictures directory and handed to ToolsPagerView.finishPersimission with
                // 37121, the code onActivityResult handles for photos. A failure to create the
                // file only prints the stack trace. A denial opens the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File tempFile = File.createTempFile(Util.createFileName(16), ".jpg",
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        photoPath = tempFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(photoPath))
                            ToolsPagerView.finishPersimission(this, tempFile, 37121);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToolsPagerView.showSettingDialog(this);
                }
                break;
        }
    }

    /**
     * Local file of the chosen icon; when it is null or empty, submit skips the upload.
     */
    private String imagePath;

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String uriString;
        switch (requestCode) {
            // resultCode is not checked here; any non-null data is treated as a picked image. Its
            // real file path is kept for upload, its URI is previewed, and the add-icon prompt is
            // hidden.
            case 1:
                if (data != null) {
                    Uri uri = data.getData();
                    imagePath = BitmapUtils.getRealPathFromURI(this, uri);
                    uriString = uri.toString();
                    ImageLoader.getInstance().displayImage(uriString, iconView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                    findViewById(R.id.et_topic_add_icon).setVisibility(View.GONE);
                }
                break;
            case 37121:
                if (resultCode == Activity.RESULT_OK) {
                    if (photoDialog != null)
                        photoPath = photoDialog.getTakePhotoPath();
                    if (photoPath != null) {
                        imagePath = photoPath;
                        uriString = "file://" + photoPath;
                        ImageLoader.getInstance().displayImage(uriString, iconView, ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                        findViewById(R.id.et_topic_add_icon).setVisibility(View.GONE);
                        BitmapUtils.insertImageFileToMedia(this, photoPath, "image/jpeg");
                    }
                }
                break;
        }
    }

}
