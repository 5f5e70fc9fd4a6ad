/*
 * Runs identity verification from a state passed in the arguments. Any state other than 1 shows an
 * upload form, where the user supplies a front and a back picture of an ID card from the camera or
 * the album and submits both to a VerifyIDPresenter. State 1 instead asks the presenter for the
 * verified name and card number and displays them. Tapping a picture records which slot is active,
 * checks camera and storage permissions on API 23 and up, and shows a bottom popup.
 * onActivityResult then routes the loaded bitmap into that slot, and presenter callbacks end the
 * loading state and, on success, lock the form behind a confirmation dialog.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.contract.VerifyIDContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.VerifyIDPresenter;
import com.ralnebex.redpacketsdk.utils.FileUtil;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.BitmapUtil;
import com.ralnebex.redpacketui.utils.ClickGuard;
import com.ralnebex.redpacketui.widget.ChooseVerifyPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证
 */
public class VerifyIdFragment extends BaseFragment2 implements View.OnClickListener, VerifyIDContract.View, HintMessageDialog.DialogCallback {

    /**
     * Bundle keys written by newInstance and read back in initView.
     */
    private static final String ARGS_VERIFY_STATE = "args_verify_state";
    private static final String ARGS_VERIFY_FAIL_MESSAGE = "args_verify_fail_message";

    private ImageView frontPictureView;
    private ImageView backPictureView;
    private TextView uploadStateText;
    private Button submitButton;

    /**
     * Which slot the next picture fills. onClick sets it before the popup opens, and
     * onActivityResult reads it when the camera or album returns, so it must not change in
     * between.
     */
    private boolean isFrontSelected = true;
    /**
     * Public result flag, set only by the presenter callbacks: true after onVerifyIDSuccess, false
     * after onVerifyIDError.
     */
    public boolean verifySuccess = false;

    /**
     * Absolute path of the file the camera app is told to write. It is a field because the picture
     * arrives later in onActivityResult, which reloads it from this path rather than from the
     * result Intent.
     */
    private String capturePath = "";
    /**
     * Paths returned by BitmapUtil.saveBitmapToSDCard for each slot. The submit button is enabled
     * only when both are non-empty, and submit sends these saved copies, not the source files.
     */
    private String frontImagePath = "";
    private String backImagePath = "";
    private String failMessage = "";

    private ChooseVerifyPopup pickerPopup;
    /**
     * 1 shows the verified-info layout, 2 shows the upload form with failMessage, and any other
     * value shows the plain upload form. It stays 0 when there are no arguments.
     */
    private int verifyState;

    @Override
    protected View findTargetLayout(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    public VerifyIDContract.Presenter<VerifyIDContract.View> createPresenter() {
        return new VerifyIDPresenter();
    }

    public static VerifyIdFragment newInstance(int verifyState, String message) {
        VerifyIdFragment verifyDentityFragment = new VerifyIdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_VERIFY_STATE, verifyState);
        bundle.putString(ARGS_VERIFY_FAIL_MESSAGE, message);
        verifyDentityFragment.setArguments(bundle);
        return verifyDentityFragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            verifyState = getArguments().getInt(ARGS_VERIFY_STATE);
            failMessage = getArguments().getString(ARGS_VERIFY_FAIL_MESSAGE);
        }
        // Only this branch looks up the picture views and the submit button, so the later handlers
        // that touch them assume the state was not 1.
        if(verifyState != 1) {
            view.findViewById(R.id.layout_no_verify).setVisibility(View.VISIBLE);
            frontPictureView = (ImageView) view.findViewById(R.id.iv_vi_front_picture);
            backPictureView = (ImageView) view.findViewById(R.id.iv_vi_behind_picture);
            submitButton = (Button) view.findViewById(R.id.btn_submit_review);
            uploadStateText = (TextView) view.findViewById(R.id.tv_vi_upload_state);

            // Starts disabled and is turned on only by updateSubmitEnabled once both pictures are
            // set.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(this);
            frontPictureView.setOnClickListener(this);
            backPictureView.setOnClickListener(this);


            // State 2 reuses the upload-state text to show why the earlier attempt failed.
            // updateSubmitEnabled hides it again once both pictures are chosen.
            if(verifyState == 2) {
                uploadStateText.setText(failMessage);
            }
        } else {
            // With state 1 the form is hidden and the verified layout is filled later through
            // showIDCardInfo, after the presenter's getIDCardInfo call.
            view.findViewById(R.id.layout_no_verify).setVisibility(View.GONE);
            view.findViewById(R.id.layout_pass_verify).setVisibility(View.VISIBLE);
            ((VerifyIDContract.Presenter) presenter).getIDCardInfo();
        }
    }

    //检查权限后弹出取照片的popupWindow
    private void checkPermissionsAndShow(View v) {
        if (Build.VERSION.SDK_INT >= 23) {//6.0才用动态权限
            int CAMERA = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            int WRITE = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Collects only the permissions not yet granted. For example, if camera is granted but
            // storage is not, a one-element array is requested. The popup opens here only when
            // nothing is missing; otherwise it waits for onRequestPermissionsResult.
            List<String> permissions = new ArrayList<>();
            if (CAMERA != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (WRITE != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                String[] array = new String[permissions.size()];
                array = permissions.toArray(array);
                // Request code 1 is the value onRequestPermissionsResult checks for.
                requestPermissions(array, 1);
            } else {
                showPickerPopup(v);
            }
        } else {
            showPickerPopup(v);
        }
    }

    private void showPickerPopup(View view) {
        // Built once and reused. Its click listener reads the pickerPopup field, so the field must
        // be assigned before any click can arrive.
        if (pickerPopup == null) {
            pickerPopup = new ChooseVerifyPopup(context, new View.OnClickListener() {
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_choose_camera) {
                        openCamera();
                    }
                    if (v.getId() == R.id.tv_choose_album) {
                        openAlbum();
                    }
                    // Dismisses after either choice, which fires the dismiss listener and restores
                    // full window brightness.
                    pickerPopup.dismiss();
                }
            });
            pickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
        }
        // Dims the host window to 0.2 while the popup is up. The dismiss listener resets it to
        // 1.0, so every show needs a matching dismiss.
        setWindowAlpha(0.2f);
        pickerPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    /**
     * 打开相机拍照
     */
    private void openCamera() {
        try {
            // A null directory means storage is unavailable, and the user only gets the SD-card
            // error toast.
            File uploadFile = FileUtil.getInstance().getImagePath();
            if (uploadFile != null) {
                if (!uploadFile.exists()) {
                    uploadFile.mkdirs();
                }
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File cameraFile = new File(uploadFile, FileUtil.getInstance().createImageName());
                // Recorded before launching so the result handler knows which file to read back.
                // Each launch gets a fresh name from createImageName.
                capturePath = cameraFile.getAbsolutePath();
                Uri uri;
                //7.0及以上通过FileProvider提供文件Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Grants the camera app read access to the content Uri. The authority string
                    // resource must match a FileProvider declared for this app, or getUriForFile
                    // throws.
                    camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, getString(R.string.rp_provider_authorities_name), cameraFile);
                } else {
                    uri = Uri.fromFile(cameraFile);
                }
                camera.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, 0);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 2 marks a camera result in onActivityResult.
                startActivityForResult(camera, 2);
            } else {
                showToast(context.getString(R.string.error_sd_card));
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 3 marks an album result in onActivityResult.
        startActivityForResult(intent, 3);
    }

    /**
     * Only ever enables, never disables. It requires both paths, so picking the same slot twice
     * leaves the button off until the other slot is filled.
     */
    private void updateSubmitEnabled() {
        if (!TextUtils.isEmpty(frontImagePath) && !TextUtils.isEmpty(backImagePath)) {
            submitButton.setEnabled(true);
            uploadStateText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result: data is ignored and the picture is read from capturePath.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = BitmapUtil.loadImage(capturePath);
            if (bitmap == null) {
                showToast(context.getString(R.string.error_not_find_picture));
                return;
            }
            if (isFrontSelected) {
                frontPictureView.setImageBitmap(bitmap);
                // Stores the path of a new copy written by saveBitmapToSDCard, not capturePath.
                frontImagePath = BitmapUtil.saveBitmapToSDCard(context, bitmap);
                updateSubmitEnabled();
            } else {
                backPictureView.setImageBitmap(BitmapUtil.loadImage(capturePath));
                backImagePath = BitmapUtil.saveBitmapToSDCard(context, bitmap);
                updateSubmitEnabled();

            }
        }
        // Album result. A Uri with an authority is treated as a content Uri and resolved to a file
        // path through MediaStore's DATA column. A Uri without one is read directly as a file
        // path.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = context.getContentResolver().query(
                            uri,
                            new String[]{MediaStore.Images.Media.DATA},
                            null,
                            null,
                            null);
                    //返回 没找到选择图片
                    if (null == cursor) {
                        showToast(context.getString(R.string.error_not_find_picture));
                        return;
                    }
                    //光标移动至开头 获取图片路径
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Covers an empty result and a provider without a DATA column (getColumnIndex
                    // returns -1). The cursor is closed before each early return.
                    if (!cursor.moveToFirst() || columnIndex < 0) {
                        cursor.close();
                        showToast(context.getString(R.string.error_not_find_picture));
                        return;
                    }
                    String imgPath = cursor.getString(columnIndex);
                    cursor.close();
                    Bitmap bitmap = BitmapUtil.loadImage(imgPath);
                    if (bitmap == null) {
                        showToast(context.getString(R.string.error_not_find_picture));
                    } else {
                        if (isFrontSelected) {
                            frontPictureView.setImageBitmap(bitmap);
                            frontImagePath = BitmapUtil.saveBitmapToSDCard(context, bitmap);
                            updateSubmitEnabled();
                        } else {
                            backPictureView.setImageBitmap(bitmap);
                            backImagePath = BitmapUtil.saveBitmapToSDCard(context, bitmap);
                            updateSubmitEnabled();
                        }
                    }
                } else {
                    // Without an authority, the Uri's path is taken as a filesystem path as-is.
                    String imgPath = uri.getPath();
                    Bitmap bitmap = BitmapUtil.loadImage(imgPath);
                    if (bitmap == null) {
                        showToast(context.getString(R.string.error_not_find_picture));
                    } else {
                        if (isFrontSelected) {
                            frontPictureView.setImageBitmap(bitmap);
                            frontImagePath = BitmapUtil.saveBitmapToSDCard(context, bitmap);
                            updateSubmitEnabled();
                        } else {
                            backPictureView.setImageBitmap(bitmap);
                            backImagePath = BitmapUtil.saveBitmapToSDCard(context, bitmap);
                            updateSubmitEnabled();
                        }
                    }
                }
            }
        }
    }

    public void onClick(View view) {
        // Rapid repeat taps are dropped before any view is examined.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int vId = view.getId();
        if (vId == R.id.btn_submit_review) {
            //上传图片验证照片
            ((VerifyIDContract.Presenter) presenter).VerifyID(frontImagePath, backImagePath);
            // The loading indicator is cleared by onVerifyIDError or onVerifyIDSuccess.
            showLoading();
        }

        if (vId == R.id.iv_vi_front_picture) {
            // The slot is set before permissions are checked, so a permission round-trip still
            // fills the tapped slot.
            isFrontSelected = true;
            checkPermissionsAndShow(frontPictureView);
        }

        if (vId == R.id.iv_vi_behind_picture) {
            isFrontSelected = false;
            checkPermissionsAndShow(backPictureView);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_verify_dentity;
    }

    /**
     * 设置窗口背景透明度
     */
    private void setWindowAlpha(float a) {
        // Window alpha applies to the whole host activity window, which is how the popup backdrop
        // is dimmed.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = a;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Responds only to request code 1 from checkPermissionsAndShow; other codes go to the
        // superclass.
        if (requestCode == 1) {
            boolean flag = false;
            // A single denial sets flag. An empty grantResults array, as when the request is
            // interrupted, leaves flag false and opens the popup.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // The view here is only the anchor for showAtLocation with Gravity.BOTTOM. The
                // slot that gets filled still comes from isFrontSelected.
                showPickerPopup(frontPictureView);
            } else {
                // Hint code 1001 is shown as a child fragment with no callback set, so its buttons
                // do not reach onHintConfirm or onHintCancel here.
                HintMessageDialog hintMessageDialog = HintMessageDialog.newInstance(1001, getString(R.string.str_allow_permissions));
                if (getActivity() != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.add(hintMessageDialog, "tag_hint");
                    transaction.commitAllowingStateLoss();
                }

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onIDCardInfoError(String errorCode, String msg) {
        showToast(msg);
    }

    @Override
    public void onHintCancel() {

    }

    @Override
    public void showIDCardInfo(String name, String idCard) {
        // These views belong to the verified layout made visible in initView for state 1.
        TextView tvName = (TextView) getView().findViewById(R.id.tv_vi_real_name);
        TextView tvCard = (TextView) getView().findViewById(R.id.tv_vi_id_card);
        tvName.setText(name);
        tvCard.setText(idCard);
    }

    @Override
    public void onVerifyIDError(String error, String msg) {
        verifySuccess = false;
        hideLoading();
        showToast(msg);
    }

    @Override
    public void onVerifyIDSuccess(String msg) {
        verifySuccess = true;
        hideLoading();
        // After success the form is locked: submit is disabled and relabelled, and both pictures
        // stop accepting taps, so no second submission can start.
        submitButton.setEnabled(false);
        frontPictureView.setClickable(false);
        backPictureView.setClickable(false);
        submitButton.setText(R.string.msg_review_going);
        // Hint code 1000 has this fragment as its callback, so confirming it reaches onHintConfirm
        // and leaves the screen.
        HintMessageDialog hintMessageDialog = HintMessageDialog.newInstance(1000, getString(R.string.upload_success_review_going));
        hintMessageDialog.setDialogCallback(this);
        if(getActivity() != null) {
            hintMessageDialog.show(obtainFragmentManager(getActivity()),"HintMessageDialog");
        }
    }

    @Override
    public void onHintConfirm() {
        // Confirming the success hint acts as a back press, closing this screen.
        getActivity().onBackPressed();
    }

    @Override
    public IBasePresenter getPresenter() {
        // Each call builds a new VerifyIDPresenter rather than returning the presenter field the
        // other methods use.
        return createPresenter();
    }
}
