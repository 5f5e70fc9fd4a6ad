/*
 * Collects a feedback text and optional photos and submits them, together with device details, to
 * the suggestion API. A grid shows the chosen photos followed by one add cell. Tapping the add
 * cell opens a bottom sheet to take a picture or pick from the gallery, and tapping a photo opens
 * a browser whose result replaces the list. Picked, captured and browsed images come back through
 * onActivityResult, told apart by request codes 0x1111, 0x1112 and 0x1116. The nav bar's right
 * button builds the request from the text, device info and photo paths; on success a message is
 * shown and the screen closes after about a second.
 */
package com.selrivo.youpu.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.attachment.CustomGalleryActivity;
import com.galnovex.chaoke.base.esn.attachment.ImageBrowserActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.ActionSheet;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.SquareImageView;
import com.galnovex.chaoke.base.esn.view.ToolsPagerView;
import com.galnovex.chaoke.base.esn.view.dialog.DialogAdapter;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends MFragmentActivity2 implements MAsyncTask.OnTaskListener, ActionSheet.ActionSheetListener {
    private Context context;
    private EditText contentEdit;
    MAsyncTask asyncTask;
    /**
     * Target file for the camera capture, kept so the permission result can resume the capture
     * with the same file.
     */
    File photoFile = null;

    /**
     * A new sheet is created each time the add cell is tapped; the latest one is dismissed after a
     * source is chosen or cancel is pressed.
     */
    private AvatarDialog avatarDialog;

    private ImageGridAdapter2 imageAdapter;

    /**
     * Shared by the nav bar and the three sheet items, so one switch on view id serves both.
     */
    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    NameValuePair params = null;
                    List<NameValuePair> paramList = new ArrayList<NameValuePair>();

                    // The access token is always the first pair; the content check below runs
                    // after it but before any request is made.
                    params = new BasicNameValuePair("access_token", String.valueOf(UserInfoManager.getInstance().getAccessToken()));
                    paramList.add(params);
                    // Empty feedback aborts with a toast, and nothing is sent.
                    if(!TextUtils.isEmpty(contentEdit.getText())) {
                        params = new BasicNameValuePair("content", String.valueOf(contentEdit.getText()));
                        paramList.add(params);
                    } else {
                        ToastUtil.showToast(context, getString(R.string.feedback_not_null));
                        return;
                    }

                    params = new BasicNameValuePair("brand", SystemUtil.getBrand());
                    paramList.add(params);
                    params = new BasicNameValuePair("model", SystemUtil.getModel());
                    paramList.add(params);
                    params = new BasicNameValuePair("system", SystemUtil.getOsVersion());
                    paramList.add(params);
                    params = new BasicNameValuePair("appVersion", SystemUtil.getAppVersionName(context));
                    paramList.add(params);

                    // A network status of 0 is reported as the localized mobile-network label; any
                    // other value is reported as "wifi".
                    String netStat = SystemUtil.getNetStat(context) == 0 ? getString(R.string.mobile_network) : "wifi";
                    params = new BasicNameValuePair("networkEnv", netStat);
                    paramList.add(params);

                    // Each photo becomes its own pair under the same key attachment_image. For
                    // example, three photos add three pairs, in grid order.
                    List<String> photoPathList = imageAdapter.getPhotos();
                    for(int i=0;i<photoPathList.size();i++){
                        params = new BasicNameValuePair("attachment_image", photoPathList.get(i));
                        paramList.add(params);
                    }
                    // This activity is passed as the task listener, so onPreExecute and
                    // onPostExecute below receive the progress and the result.
                    asyncTask = MAsyncTask.mutilsInvokeApi(ESNConstants.InvokeRequestCategory.SUGGESTION, ESNConstants.RequestInterface.INVOKE_SUGGESTION_SUGGEST, FeedbackActivity.this, paramList.toArray(new NameValuePair[0]));
                    break;
                case R.id.tv_take_photo:
                    // Type 0 takes a photo with the camera; type 1 opens the gallery picker.
                    chooseImageSource(0);
                    break;
                case R.id.tv_select_picture:
                    chooseImageSource(1);
                    break;
                case R.id.tv_avatar_cancel:
                    // The sheet exists only after the add cell has been tapped, hence the null
                    // check.
                    if (avatarDialog != null) {
                        avatarDialog.dismissDialog();
                    }
                default:
                    break;
            }
        }
    };

    public static void start2(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        context = this;

        contentEdit = (EditText) findViewById(R.id.et_feedback_content);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setRightText(true, getResources().getColor(R.color.color_fa4f52));
        navBar.setOnClickListener(clickListener);

        GridView grid = (GridView) findViewById(R.id.gridview_img_id);
        imageAdapter = new ImageGridAdapter2(this);
        grid.setAdapter(imageAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is always the add cell, because getCount is the photo count
                // plus one. With 2 photos the count is 3, so position 2 opens the sheet, and
                // positions 0 and 1 open the browser at that index.
                if (position == imageAdapter.getCount()-1){
                    showAvatarDialog();
                }else{
                    Intent intent = new Intent();
                    // The cast holds because the adapter's list is an ArrayList, either its own or
                    // the one from getStringArrayListExtra.
                    intent.putStringArrayListExtra("key_all_model_files_info", (ArrayList<String>) imageAdapter.getPhotos());
                    intent.putExtra("key_current_display_index", position);
                    intent.setClass(context, ImageBrowserActivity.class);
                    startActivityForResult(intent, 0x1116);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker, camera or browser leaves the list
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x1111:// 选择图片后返回
                    // The gallery returns its selection as a string array under all_path; it is
                    // copied into a list and appended after the existing photos.
                    String[] allPath = data.getStringArrayExtra("all_path");
                    List<String> photos = new ArrayList<String>();
                    for (String i : allPath) {
                        photos.add(i);
                    }
                    imageAdapter.addPhotos(photos);
                    break;
                case 0x1112:// 拍照后返回
                    // photoPath was set in takePhoto before the camera started. The captured file
                    // is added to the grid and handed to the media scanner so other apps can find
                    // it.
                    if (photoPath != null) {
                        String photoPath2 = new String(photoPath);
                        imageAdapter.addPhoto(photoPath2);
                        MediaScannerConnection.scanFile(this, new String[]{photoPath2}, null, null);
                    }
                    break;
                case 0x1116:
                    // The browser's list replaces the current one; a null extra becomes an empty
                    // list in setPhotos.
                    ArrayList<String> testImageInfoList = data.getStringArrayListExtra("data");
                    imageAdapter.setPhotos(testImageInfoList);
                    imageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void showAvatarDialog() {
        avatarDialog = new AvatarDialog(this, clickListener);
        avatarDialog.showDialog();
    }

    /**
     * The ActionSheet callbacks are empty; the picture choices go through AvatarDialog and
     * clickListener instead.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

    }

    /**
     * Bottom sheet that spans the full width and wraps its height. It wires its three items to the
     * activity's click listener, so their view ids reach the listener's switch.
     */
    class AvatarDialog extends DialogAdapter {
        private View.OnClickListener clickListener;

        public AvatarDialog(Context context, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
        }

        @Override
        public int getDialogTheme() {
            return R.style.action_sheet;
        }

        @Override
        public View getContentView() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_avatar, null);

            TextView takePicture = (TextView) view.findViewById(R.id.tv_take_photo);
            takePicture.setText(getString(R.string.text_take_picture));
            takePicture.setOnClickListener(clickListener);

            TextView selectFromAlbum = (TextView) view.findViewById(R.id.tv_select_picture);
            selectFromAlbum.setText(getString(R.string.select_from_album));
            selectFromAlbum.setOnClickListener(clickListener);

            TextView cancel = (TextView) view.findViewById(R.id.tv_avatar_cancel);
            cancel.setText(getString(R.string.cancel));
            cancel.setOnClickListener(clickListener);

            return view;
        }

        @Override
        public int getWindowAnimations() {
            return R.style.action_sheet_animation;
        }

        @Override
        public int getWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        public int getHeight() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        @Override
        public int getGravity() {
            return Gravity.BOTTOM;
        }
    }

//选择图片和拍照相关函数／////////////////////////////////////////////////////////////

    private void chooseImageSource(int type) {
        // getCount includes the add cell, so the check blocks once 9 photos are present: 9 photos
        // give a count of 10 and show the toast, while 8 give 9 and proceed.
        if (imageAdapter.getCount() > 9) {
            ToastUtil.showToast(context, getString(R.string.most_nine));
            return;
        } else {
            if (type == 0) {
                try {
                    // takePhoto handles a failed temp-file creation itself and returns early, so
                    // this catch only logs.
                    takePhoto();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (type == 1) {
                pickFromGallery();
            }
            // The sheet is dismissed after the camera or gallery has been started.
            if (avatarDialog != null) {
                avatarDialog.dismissDialog();
            }
        }
    }

    void pickFromGallery() {
        Intent intent = new Intent(this, CustomGalleryActivity.class);
        intent.setAction("action_multiple_pick");
        // selectnum receives the current photo count, because the add cell is subtracted; for
        // example, 4 photos give a count of 5 and pass 4.
        intent.putExtra("selectnum", imageAdapter.getCount() - 1);
        startActivityForResult(intent, 0x1111);
    }

    void takePhoto() throws IOException {
        // The temp file goes into the app-specific pictures folder on external storage, named from
        // Util.createFileName(16) with a .jpg suffix.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            photoFile = File.createTempFile(Util.createFileName(16), /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The path is recorded before the capture starts, so the 0x1112 result and the permission
        // callback can both find it.
        photoPath = photoFile.getAbsolutePath();
        ToolsPagerView.checkPersimission(this, photoFile, 0x1112);
    }

    String photoPath;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // When request 16 is granted, finishPersimission is called with the same file and the
            // 0x1112 code.
            case 16:
                // An empty result array is treated the same as a denial, and the settings dialog
                // is shown.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToolsPagerView.showSettingDialog(this);
                } else {
                    // The capture resumes only if takePhoto already prepared a path.
                    if (!TextUtils.isEmpty(photoPath)) {
                        ToolsPagerView.finishPersimission(this, photoFile, 0x1112);
                    }
                }
                break;
        }
    }

    /**
     * Adapter for the photo paths plus one trailing add cell; the add cell has no entry in photos.
     */
    class ImageGridAdapter2 extends BaseAdapter {
        private Context context;
        private List<String> photos;

        DisplayImageOptions displayOptions;

        public Object getItem(int position) {
            return getPhoto(position);
        }

        public ImageGridAdapter2(Context ctx) {
            context = ctx;
            photos = new ArrayList<String>();
            displayOptions = ImageLoaderUtil.getCommonSimpleDisplayImageOptions();
        }

        public void setPhotos(List<String> ps) {
            // A null list becomes an empty list, so getCount and getView can always read
            // photos.size().
            photos = ps == null ? new ArrayList<String>() : ps;
            notifyDataSetChanged();
        }

        public List<String> getPhotos() {
            return photos;
        }

        /**
         * Appends without removing duplicates; the nine-photo limit is checked in
         * chooseImageSource before a picker opens.
         */
        public void addPhotos(List<String> ps) {
            photos.addAll(ps);
            notifyDataSetChanged();
        }

        public void addPhoto(String path) {
            photos.add(path);
            notifyDataSetChanged();
        }

        public int getCount() {
            // The +1 is the add cell, so an empty list still gives a count of 1.
            return photos == null ? 0 : photos.size() + 1;
        }


        public String getPhoto(int position) {
            return photos.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SquareImageView squareImageView;
            // A recycled cell is reused as it is; only a new cell gets its scale type and layout
            // params here.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                squareImageView = new SquareImageView(context);
                squareImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                squareImageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                squareImageView = (SquareImageView) convertView;
            }

            // The last position draws the add icon. Any pending load is cancelled first so that an
            // earlier photo load finishing on this recycled view can't overwrite the icon.
            if (position == photos.size()) {
                ImageLoader.getInstance().cancelDisplayTask(squareImageView);
                squareImageView.setScaleType(ImageView.ScaleType.CENTER);
                squareImageView.setImageResource(R.drawable.add_black);
                squareImageView.setBackgroundResource(R.drawable.bg_attachment_media_add);
            } else {
                // Clears the add-cell background a recycled view may still carry.
                squareImageView.setBackgroundResource(0);
                ImageLoader.getInstance().displayImage("file://" + getPhoto(position), squareImageView, displayOptions);
            }

            return squareImageView;
        }
    }


/////////////////////////////////选择图片和拍照相关函数///////////////////////////////////////////////////////////////

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request) {
        showProgressDialog(R.string.feed_sending);
    }

    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface request, String result) {
        // The progress dialog is dismissed before parsing, so a parse failure can't leave it
        // showing.
        dismissProgressDialog();
        try {
            Jmodel jmodel = GsonUtils.getJmodel(result, null);
            switch (request) {
                case INVOKE_SUGGESTION_SUGGEST:
                    // Error code "0" means success.
                    if ("0".equals(jmodel.getError_code())) {
                        showCustomDialog(getString(R.string.send_success), 1000L);
                        // The background thread waits 1000 ms and then finishes the activity.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    sleep(1000);
                                    finish();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    } else {
                        // Any other error code shows the server's error description as a toast.
                        ToastUtil.showToast(super.context, jmodel.getError_description());
                    }
                    break;
            }
        } catch (Exception e) {
            // A result that fails to parse is only logged, and the screen stays open.
            e.printStackTrace();
        }
    }

}
