/*
 * Runs a topic creation form whose pages sit in a ViewAnimator: page index 0 needs a topic name,
 * and page index 2 submits the topic. On each page the next-step button goes through one shared
 * click listener, and the Back key steps back one page. On the last page the listener either
 * uploads the chosen logo first or creates the topic at once. Request results arrive in
 * onPreExecute and onPostExecute. There, a successful upload passes its remote path into
 * createTopic, and a successful creation opens the topic detail screen with request code 4. When
 * that screen returns, this activity finishes.
 */
package com.selrivo.youpu.app.topic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.gson.reflect.TypeToken;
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
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.PickPhotoDialog;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.TopicInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopicCreateActivity extends MFragmentActivity2 {
    private ViewAnimator stepsAnimator;
    private EditText nameEdit, descEdit;
    private ImageView logoView;
    private TextView descCountView;
    /**
     * Set when the camera permission is granted, and replaced by the dialog's photo path in
     * onActivityResult. onSaveInstanceState stores it and init restores it, so it survives the
     * activity being recreated while the camera app is open.
     */
    private String imagePath;// 照相作为头像的路径

    /**
     * Local file of the chosen logo, from the gallery or the camera. While it is null or empty,
     * the final step skips the upload.
     */
    private String uploadFilePath;
    /**
     * Kept so the camera result can read getTakePhotoPath from the dialog that took the picture.
     */
    private PickPhotoDialog photoDialog;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topic_create);
        stepsAnimator = (ViewAnimator) findViewById(R.id.vf_steps);

        //设置 标题栏监听事件
        int stepCount = stepsAnimator.getChildCount();
        // Every page child must contain both next_step and nav_bar, otherwise setOnClickListener
        // is called on null.
        for (int i = 0; i < stepCount; i++) {
            stepsAnimator.getChildAt(i).findViewById(R.id.next_step).setOnClickListener(clickListener);
            stepsAnimator.getChildAt(i).findViewById(R.id.nav_bar).setOnClickListener(clickListener);
        }
        // 第一步时提示输入话题名称
        if (stepsAnimator.getDisplayedChild() == 0) {
            showNameEmptyToast();
        }

        nameEdit = (EditText) findViewById(R.id.et_topic_name);
        descEdit = (EditText) findViewById(R.id.et_topic_desc);
        logoView = (ImageView) findViewById(R.id.iv_topic_upload_logo);
        int[] colors = new int[]{R.color.topic_icon_bg_1, R.color.topic_icon_bg_2,
                R.color.topic_icon_bg_3, R.color.topic_icon_bg_4,
                R.color.topic_icon_bg_5, R.color.topic_icon_bg_6};
        // nextInt(5) returns 0 to 4, so index runs from 1 to 5. For example, a draw of 3 gives
        // index 4, which is topic_icon_bg_5.
        int index = new Random().nextInt(5) + 1;
        logoView.setBackgroundColor(Util.getMColor(getResources(), colors[index]));

        descCountView = (TextView) findViewById(R.id.tv_topic_desc_char_count);

        logoView.setOnClickListener(clickListener);

        // The counter starts at 0 of 50 before any typing, and afterTextChanged then keeps it up
        // to date.
        descCountView.setText(String.format(getString(R.string.group_desc_char_count), 0, 50));

        // The window width is used for both sides, so the header is a square. A window 1080 px
        // wide gives a 1080×1080 header.
        LinearLayout frame = (LinearLayout) findViewById(R.id.topic_create_head_layout);
        int frameWidth = Util.getWindowWidth(this);
        frame.setLayoutParams(new LinearLayout.LayoutParams(frameWidth, frameWidth));

        descEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int currentCount = s.length();
                // Past 50 characters the label is not rewritten, so it keeps the last count shown
                // at or under the limit, for example 50 of 50.
                if (currentCount <= 50) {
                    descCountView.setText(String.format(getString(R.string.group_desc_char_count), currentCount, 50));
                }

            }
        });

        // Only a non-empty saved path is restored; on a first start imagePath stays null.
        if (savedInstanceState != null
                && !TextUtils.isEmpty(savedInstanceState
                .getString("save_image_path"))) {
            imagePath = savedInstanceState.getString("save_image_path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("save_image_path", this.imagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * One listener serves the next buttons, the back button and the logo. What it does depends on
     * which page the animator shows at click time.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int currentPos = stepsAnimator.getDisplayedChild();
            switch (v.getId()) {
                case R.id.next_step:
                    // 第三步，完成动作
                    if (currentPos == 2) {
                        if (!TextUtils.isEmpty(uploadFilePath)) {
                            uploadLogo(uploadFilePath);
                        } else {
                            createTopic("");
                        }
                        // 第一步，点旋转到第二步
                    } else if (currentPos == 0) {
                        checkNameAndProceed();
                    } else {
                        goToNextStep();
                    }
                    break;
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.iv_topic_upload_logo:
                    // Each tap makes a new dialog and replaces the old reference, so the camera
                    // result reads the path from the latest dialog.
                    photoDialog = new PickPhotoDialog(TopicCreateActivity.this);
                    photoDialog.show();
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // If the grant array is empty or the first entry is not granted, the settings dialog
            // opens. On a grant, createTempFile makes a uniquely named .jpg in the app's external
            // pictures directory. Its path becomes imagePath and is passed on with 37121, the same
            // code onActivityResult handles as the camera result.
            case 16:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    File imageUploadFile = null;
                    try {
                        imageUploadFile = File.createTempFile(
                                Util.createFileName(16), ".jpg",
                                this.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        imagePath = imageUploadFile.getAbsolutePath();
                        if (!TextUtils.isEmpty(imagePath)) {
                            ToolsPagerView.finishPersimission(this,
                                    imageUploadFile,
                                    37121);
                        }
                    } catch (IOException e) {
                        // If the file cannot be created, the error is only logged: imagePath keeps
                        // its previous value and finishPersimission is not called.
                        e.printStackTrace();
                    }

                } else {
                    ToolsPagerView.showSettingDialog(this);
                }
                break;
        }
    }

    private void checkNameAndProceed() {
        // Only emptiness is checked, so a name of spaces still moves on to the next page.
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            showNameEmptyToast();
        } else {
            goToNextStep();
        }
    }

    private void showNameEmptyToast() {
        LayoutInflater inflater = getLayoutInflater();
        // The toast uses a custom layout with its icon hidden and larger padded text. It sits at
        // the top of the screen, 48dp down.
        View layout = inflater.inflate(R.layout.toast_search, (ViewGroup) findViewById(R.id.ll_toast));
        TextView text = (TextView) layout.findViewById(R.id.toast_txt);
        text.setTextSize(18);
        text.setPadding(0, 10, 0, 10);
        text.setText(getResources().getString(R.string.topic_name_null));
        layout.findViewById(R.id.toast_icon).setVisibility(View.GONE);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, Util.dip2px(this, 48));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * filePath is the server path returned by the upload, or "" when there is no logo. Empty
     * leaves out the filepath key, while desc is always sent, even when empty.
     */
    private void createTopic(String filePath) {
        String name = nameEdit.getText().toString();
        String description = descEdit.getText().toString();

        HashMap<String, String> param = new HashMap<>();
        param.put("name", name);
        if (!TextUtils.isEmpty(filePath)) {
            param.put("filepath", filePath);
        }
        param.put("desc", description);
        MAsyncTask.invokeApi(null, ESNConstants.InvokeRequestCategory.TOPIC, ESNConstants.RequestInterface.INVOKE_TOPIC_CREATE_SUBJECT,
                param, this);
    }

    private void uploadLogo(String logoPath) {
        // An empty path sends no request, so no progress dialog appears and no topic creation
        // follows.
        if (!TextUtils.isEmpty(logoPath)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            NameValuePair param = new BasicNameValuePair("file_upload", logoPath);
            params.add(param);
            // The response comes back to onPostExecute under ACTION_ONLY_UPLOAD_FILE.
            MAsyncTask.mutilsInvokeApi(null, ESNConstants.URL_INVOKE, ESNConstants.InvokeRequestCategory.FILESYS,
                    ESNConstants.RequestInterface.ACTION_ONLY_UPLOAD_FILE, this, params);
        }
    }


    @Override
    public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestCode) {
        super.onPreExecute(msg, requestCode);
        // Each request shows a progress dialog with its own message, and onPostExecute dismisses
        // it.
        switch (requestCode) {
            case INVOKE_TOPIC_CREATE_SUBJECT:
                showProgressDialog(getString(R.string.feed_creting_object));
                break;
            case ACTION_ONLY_UPLOAD_FILE:
                showProgressDialog(getString(R.string.feed_uploading_logo));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface requestCode,
                              String jsonString) {
        super.onPostExecute(msg, requestCode, jsonString);
        // The dialog is dismissed before parsing, so it closes on every response, whether the
        // request succeeded or not.
        dismissProgressDialog();
        Jmodel jmodel = null;
        switch (requestCode) {
            case INVOKE_TOPIC_CREATE_SUBJECT:
                jmodel = GsonUtils.getJmodel(jsonString,
                        new TypeToken<TopicInfo>() {
                        }.getType());
                // Only error_code "0" counts as success. Any other code ends the flow here, and
                // the error display below reports it.
                if ("0".equals(jmodel.getError_code())) {
                    TopicInfo newTopic = (TopicInfo) jmodel.getData();
                    // Request code 4 matches case 4 in onActivityResult, which finishes this
                    // screen when the detail screen returns. is_subject greater than 0 becomes
                    // true.
                    TopicDetailActivity.startTopicDetailForResult(this, newTopic.getId(), newTopic.getName(), newTopic.getIs_subject() > 0,
                            4);
                }
                break;
            case ACTION_ONLY_UPLOAD_FILE:
                jmodel = GsonUtils.getJmodel(jsonString, FileInfo.class);
                if ("0".equals(jmodel.getError_code())) {
                    FileInfo file = (FileInfo) jmodel.getData();
                    String logoRemoteFilePath = file.getPath();
                    // This chains the second request: the uploaded logo's server path becomes the
                    // filepath of the creation call. A topic with a logo therefore takes two round
                    // trips.
                    createTopic(logoRemoteFilePath);
                }
                break;
            default:
                break;
        }
        // jmodel is set only for the two handled request codes, and for those it is passed to
        // showErrorByTipLevel on success as well as on failure.
        if (jmodel != null) {
            HttpResultUtil.showErrorByTipLevel(this, jmodel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Whatever result code the detail screen returns, creation ends here with RESULT_OK.
            case 4:
                setResult(RESULT_OK);
                finish();
                break;
            case 1: // 相册
                // When the gallery returns no data, the logo stays as it was. The URI is displayed
                // directly, while the file path resolved from it is kept for the upload.
                if (data != null) {
                    Uri photoUri = data.getData();
                    uploadFilePath = BitmapUtils.getRealPathFromURI(this, photoUri);
                    String imageUri = photoUri.toString();
                    ImageLoader.getInstance().displayImage(imageUri, logoView,
                            ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                }
                break;
            case 37121: // 照相机
                // Only RESULT_OK counts. The dialog's path takes precedence over the one made in
                // the permission handler. If the dialog is null after recreation, the restored
                // imagePath is used instead.
                if (resultCode == RESULT_OK) {
                    //头像相机图片保存路径
                    if (null != photoDialog) {
                        imagePath = photoDialog.getTakePhotoPath();
                    }

                    if (null != imagePath) {

                        uploadFilePath = imagePath;

                        String imageUri = "file://" + imagePath;
                        ImageLoader.getInstance().displayImage(imageUri,
                                logoView,
                                ImageLoaderUtil.getCommonSimpleDisplayImageOptions());
                        // Registers the photo with the media store as a JPEG.
                        BitmapUtils.insertImageFileToMedia(this, imagePath, "image/jpeg");
                    }
                }
                break;
        }
    }

    private void goToNextStep() {
        // The keyboard is hidden first so it does not cover the next page.
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Animations are reset on every move, because forward and back use opposite slide
        // directions on the same animator.
        stepsAnimator.clearAnimation();
        stepsAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_to_left));
        stepsAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left));
        stepsAnimator.showNext();
    }

    private void goToPreviousStep() {
        stepsAnimator.clearAnimation();
        stepsAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_to_right));
        stepsAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
        stepsAnimator.showPrevious();
    }

    @Override
    public void onBackPressed() {
        // On the first page Back closes the screen. On any later page it moves back one page, and
        // what was typed stays in the fields.
        if (stepsAnimator.getDisplayedChild() == 0) {
            this.finish();
        } else {
            goToPreviousStep();
        }
    }

}
