/*
 * Runs the group-chat creation screen: the user types a group name, can set the public switch and
 * pick a logo, and the next-step button checks the name with the server and then creates the
 * group. A logo goes from the camera or gallery to a clip page, is shown and saved to the media
 * store, and is uploaded at once. The logoPath field links the upload callbacks to createGroup.
 * Name verification must succeed before createGroup runs; on success the chat opens, the contact
 * picker is told to close and the activity finishes.
 */
package com.galnovex.sns.im.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.events.CloseContactsSelectEvent;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.dialog.PickAvatarDialog;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.util.JUMPHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群聊 page
 *
 */
@Deprecated
public class GroupCreateActivity extends MFragmentActivity2 {

    /**
     * Intent extra key read in init; its string is passed unchanged to createGroup as the initial
     * member list.
     */
    public static final String USER_IDS = "userIds";

    /**
     * Bundle keys that keep the clipped image path and the camera output path when the activity is
     * recreated.
     */
    private static final String SAVE_IMAGE_PATH = "save_image_path";
    private static final String SAVE_TAKE_PHOTO_PATH = "save_take_photo_path";

    /**
     * Child indexes of the step ViewAnimator; init starts its listener loop at the name step's
     * index.
     */
    private static final int VIEW_INPUT_GROUP_NAME = 0;
    private static final int VIEW_INPUT_GROUP_DESC = 1;
    private static final int VIEW_CREATE_GROUP_FINISH = 2;

    /**
     * Request codes for this activity's own results; the camera and gallery returns use the
     * separate codes 1001 and 1002 in onActivityResult.
     */
    private static final int REQUEST_GROUP_ADD_MEMBER = 3;
    private static final int REQUEST_CODE_CREATE_GROUP = 4;
    private static final int REQUEST_CODE_GROUP_SETTING = 5;
    private static final int REQUEST_CODE_CLIP_IMAGE = 6;

    /**
     * Upper bound shown in the description counter; the watcher stops updating past it but does
     * not trim the text.
     */
    private static final int GROUP_DESC_CHAR_MAX_COUNT = 20;

    private ViewAnimator stepsVf;
    private EditText groupNameET;
    private EditText groupDescET;
    private Switch groupPubSt;
    private TextView groupNameTV;
    private TextView groupDescCountTV;
    private ImageView groupLogoIV;

    private String userIds;
    private Group group;
    /**
     * Stays true until the switch fires its first change, then holds the inverse of the checked
     * state.
     */
    private boolean isPublic = true;

    /**
     * Holds the local clip path right after clipping, then the server path once the upload
     * succeeds, or null if it fails; createGroup sends whatever it holds at that moment.
     */
    private String logoPath;
    private String logoUri;
    /**
     * Kept so the camera return and onSaveInstanceState can ask the most recent dialog for the
     * photo path it chose.
     */
    private PickAvatarDialog pickPhotoDialog;
    /**
     * Camera output path restored from the Bundle; used when the activity was recreated and
     * pickPhotoDialog is null.
     */
    private String mTakePhotoPath;
    private String mCurrentPhotoPath;//save
    private ContactsSelectHelper mContactsSelectHelper;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_create);
        stepsVf = (ViewAnimator) findViewById(R.id.vf_steps);
        // Every step child gets both listeners, so each child layout must contain next_step and
        // nav_bar views, or findViewById returns null and setOnClickListener throws.
        int displayedChild = VIEW_INPUT_GROUP_NAME;
        int childCount = stepsVf.getChildCount();
        for (int i = displayedChild; i < childCount; i++) {
            stepsVf.getChildAt(i).findViewById(R.id.next_step).setOnClickListener(mAntiFastClickListener);
            stepsVf.getChildAt(i).findViewById(R.id.nav_bar).setOnClickListener(mAntiFastClickListener);
        }
        userIds = getIntent().getStringExtra(GroupCreateActivity.USER_IDS);
        groupNameET = (EditText) findViewById(R.id.et_group_name);
        groupDescET = (EditText) findViewById(R.id.et_group_desc);
        groupPubSt = (Switch) findViewById(R.id.st_group_pub);
        groupLogoIV = (ImageView) findViewById(R.id.iv_group_upload_logo);
        groupNameTV = (TextView) findViewById(R.id.tv_group_name);
        groupDescCountTV = (TextView) findViewById(R.id.tv_group_desc_char_count);
        groupPubSt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked switch means a private group: checked gives isPublic false, and
                // createGroup then sends 0.
                isPublic = !isChecked;
            }
        });
        groupLogoIV.setOnClickListener(mAntiFastClickListener);
        // Starts the counter at 0 of 20 before any text has been typed.
        groupDescCountTV.setText(String.format(getString(R.string.group_desc_char_count), 0, GROUP_DESC_CHAR_MAX_COUNT));
        // 群名称改变监听
        groupNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.length();
                // Only the first step's button is enabled here: one character enables it and
                // deleting back to zero disables it again.
                stepsVf.getChildAt(0).findViewById(R.id.next_step).setEnabled(length > 0);
            }
        });
        // 群描述改变监听
        groupDescET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Past the limit the label stays at its last value; typing a 21st character leaves
                // it showing 20 of 20.
                if (length <= GROUP_DESC_CHAR_MAX_COUNT) {
                    groupDescCountTV.setText(String.format(getString(R.string.group_desc_char_count), length, GROUP_DESC_CHAR_MAX_COUNT));
                }
            }
        });
        // The clip path is restored only when non-empty, while the camera path below is restored
        // even if null.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(SAVE_IMAGE_PATH))) {
            mCurrentPhotoPath = savedInstanceState.getString(SAVE_IMAGE_PATH);
        }
        if (savedInstanceState != null) {
            mTakePhotoPath = savedInstanceState.getString(SAVE_TAKE_PHOTO_PATH);
        }
    }

    // Save data before it is destroy
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_IMAGE_PATH, mCurrentPhotoPath);
        // Prefers the live dialog's path, and otherwise falls back to the restored one, so the
        // path survives more than one recreation while the camera is open.
        outState.putString(SAVE_TAKE_PHOTO_PATH, pickPhotoDialog != null ? pickPhotoDialog.getTakePhotoPath() : mTakePhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void startSelectUser() {
        // The current user is passed as the starting selection, and the helper is created lazily
        // and released in onDestroy.
        List<UserData> cvs = new ArrayList<>();
        cvs.add(UserInfoManager.getInstance().getUserInfo());
        if (mContactsSelectHelper == null) {
            mContactsSelectHelper = new ContactsSelectHelper();
        }
        mContactsSelectHelper.startSelectUser(ContactsSelectHelper.toSelectUsers(cvs), getString(R.string.group_invite), getString(R.string.cancel), this, false,
                3, new ICallback<List<ISelectUser>>() {
                    @Override
                    public void onResult(List<ISelectUser> result) {
                        // Only acts when a group exists and at least one member id was picked; the
                        // settings page returns under REQUEST_CODE_GROUP_SETTING, and
                        // onActivityResult then finishes this activity.
                        if (group != null) {
                            String members = ContactsSelectHelper.getMemberIds(result);
                            if (!TextUtils.isEmpty(members)) {
                                TeamInfoActivity.startGroupSettingActivityForResult(GroupCreateActivity.this, JUMPHelper.safeParseInt(group.getGid()), getExtraQzId(), group.getPub() == 1, members, REQUEST_CODE_GROUP_SETTING);
                            }
                        }
                    }
                });
    }

    private void verifyGroupName() {
        final String groupName = groupNameET.getText().toString();
        // An empty name stops here with a toast, before any progress dialog is shown.
        if (TextUtils.isEmpty(groupName)) {
            ToastUtil.showToast(context, R.string.group_name_null);
            return;
        }
        // Each callback posts its work to the UI thread because it shows or dismisses dialogs and
        // toasts.
        GroupHandler.getInstance().verifyGroupName(groupName, getExtraQzId(), new YYResultCallBack() {
            @Override
            public void onCallback(final Jmodel jmodel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onCallback follows onSuccess too, whose createGroup shows its own dialog.
                        if (!"0".equals(jmodel.getError_code())) {
                            // Error code "0" means success; any other code dismisses the dialog
                            // here because onSuccess will not run to do it.
                            dismissProgressDialog();
                        }
                        HttpResultUtil.showErrorByTipLevel(GroupCreateActivity.this, jmodel);
                    }
                });
            }

            @Override
            public void onPreExecute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.im_verify_team_name));
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The dialog is dismissed before createGroup, whose onPreExecute shows a
                        // new one for the create request.
                        createGroup();
                    }
                });
            }
        });
    }

    private void createGroup() {
        final String groupName = groupNameET.getText().toString();
        // logoPath is the local clip path until uploadFile finishes, then the path returned by the
        // server, or null if the upload failed. A create sent before the upload finishes carries
        // the local path.
        GroupHandler.getInstance().createGroup(getExtraQzId(), groupName, isPublic ? 1 : 0, logoPath, userIds, new YYResultCallBack<Group>() {
            @Override
            public void onCallback(final Jmodel jmodel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed on every outcome here, because the success path also dismisses
                        // and a second dismiss is harmless in this flow.
                        dismissProgressDialog();
                        HttpResultUtil.showErrorByTipLevel(GroupCreateActivity.this, jmodel);
                    }
                });
            }

            @Override
            public void onPreExecute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.im_creating_team));
                    }
                });
            }

            @Override
            public void onSuccess(final Group g) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The chat id combines the new group's numeric gid with the qz id, and the
                        // chat type "groupchat" selects a group conversation.
                        ChatActivity.start(context, JUMPHelper.buildImGroupIdWithQz(JUMPHelper.safeParseInt(g.getGid()), getExtraQzId()), "groupchat");
                        // 关闭联系人选择窗口
                        EventBus.getDefault().post(new CloseContactsSelectEvent());
                        // Finishing after the event leaves neither this screen nor the contact
                        // picker behind the new chat.
                        finish();
                    }
                });
            }
        });
    }

    private void uploadFile(String logoPath) {
        // An empty path makes no request, so logoPath keeps its current value.
        if (TextUtils.isEmpty(logoPath)) {
            return;
        }
        GroupHandler.getInstance().uploadFile(logoPath, new YYResultCallBack<FileInfo>() {
            @Override
            public void onCallback(final Jmodel jmodel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onCallback follows onSuccess too, which has set the uploaded path.
                        if (!"0".equals(jmodel.getError_code())) {
                            dismissProgressDialog();
                            // Clearing logoPath after a failed upload keeps createGroup from
                            // sending the local file path as the logo.
                            GroupCreateActivity.this.logoPath = null;
                        }
                        HttpResultUtil.showErrorByTipLevel(GroupCreateActivity.this, jmodel);
                    }
                });
            }

            @Override
            public void onPreExecute() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog(getString(R.string.im_upload_team_logo));
                    }
                });
            }

            @Override
            public void onSuccess(final FileInfo obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Replaces the local clip path with the path from the server, which a
                        // later createGroup sends.
                        GroupCreateActivity.this.logoPath = obj.getPath();
                    }
                });
            }
        });
    }


    /**
     * Built as an instance field, so it already exists when init attaches it to the views.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int displayedChild = stepsVf.getDisplayedChild();
            int vid = v.getId();
            if (vid == R.id.next_step) {
                verifyGroupName();
            } else if (vid == R.id.nav_left_bt) {
                onBackPressed();
            } else if (vid == R.id.nav_right_tv) {
                // Needs a group to be set; otherwise the tap does nothing.
                if (group != null) {
                    ChatActivity.start(context, JUMPHelper.buildImGroupIdWithQz(JUMPHelper.safeParseInt(group.getGid()), getExtraQzId()), "groupchat");
                    finish();
                }
            } else if (vid == R.id.iv_group_upload_logo) {
                // A new dialog is made on each tap, so getTakePhotoPath later reflects the latest
                // pick.
                pickPhotoDialog = new PickAvatarDialog(GroupCreateActivity.this);
                pickPhotoDialog.show();
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both result codes finish this activity with RESULT_OK, whatever resultCode the
            // started page returned.
            case REQUEST_CODE_CREATE_GROUP:
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_CODE_GROUP_SETTING:
                setResult(RESULT_OK);
                finish();
                break;
            case REQUEST_CODE_CLIP_IMAGE:
                // The clip page returns its file under the extra "clippath"; a missing or empty
                // value shows the clip-error toast and leaves the logo unchanged.
                if (data != null && !StringUtils.isNullOrEmpty(data.getStringExtra("clippath"))) {
                    mCurrentPhotoPath = data.getStringExtra("clippath");
                    logoPath = mCurrentPhotoPath;
                    logoUri = "file://" + mCurrentPhotoPath;
                    // Shows the clipped file as a rounded square the size of group_logo_width,
                    // with avatar_default as the placeholder.
                    ImageLoader.getInstance().displayImage(logoUri, groupLogoIV, ImageLoaderUtil.getSquareRoundedDisplayImageOptions(this, R.drawable.avatar_default,
                            R.dimen.group_logo_width));
                    // Saves the clipped image to the media store as a JPEG, then starts the upload
                    // at once so logoPath holds the server path before the group is created.
                    BitmapUtils.insertImageFileToMedia(this, mCurrentPhotoPath, "image/jpeg");
                    if (!TextUtils.isEmpty(logoPath)) {
                        uploadFile(logoPath);
                    }
                } else {
                    ToastUtil.showShortToast(context, getString(R.string.im_clap_error));
                }
                break;
            // 拍照返回
            case 1001:
                // A cancelled capture leaves no photo to clip, so nothing more happens.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // If the activity was recreated while the camera was open, pickPhotoDialog is null
                // and the restored mTakePhotoPath is used instead.
                String takePhotoPath = pickPhotoDialog != null ? pickPhotoDialog.getTakePhotoPath() : mTakePhotoPath;
                // Scanning makes the new photo visible to the gallery before it goes to the clip
                // page.
                MediaScannerConnection.scanFile(this,
                        new String[]{takePhotoPath},
                        null, null);
                // The clip page replies under REQUEST_CODE_CLIP_IMAGE, which leads to the display
                // and upload branch above.
                YYIMUIProviderHandler.getInstance().getEsnPageProvider().openUserLogoSlidePage(GroupCreateActivity.this, takePhotoPath, REQUEST_CODE_CLIP_IMAGE);
                break;
            // 图库返回
            case 1002:
                if (data != null) {
                    // data is final so the permission callback can still read the chosen image's
                    // Uri after this method returns.
                    requestPermission(3, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallBack() {
                        @Override
                        public void permissionResult(String[] permissions, String[] grantResults) {
                            // Goes on only when the first permission in the reply is the storage
                            // permission.
                            if (permissions != null && permissions.length > 0 && Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[0])) {
                                Uri mImageCaptureUri = data.getData();
                                // Turns the gallery content Uri into a file path, since the clip
                                // page is given a path and not a Uri.
                                String imagePath = BitmapUtils.getRealPathFromURI(GroupCreateActivity.this, mImageCaptureUri);
                                YYIMUIProviderHandler.getInstance().getEsnPageProvider().openUserLogoSlidePage(GroupCreateActivity.this, imagePath, REQUEST_CODE_CLIP_IMAGE);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }


    private void showNextStep() {
        // The keyboard is hidden first so it does not stay over the next step's views.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Clearing any running animation before setting the leftward slide keeps an older
        // transition from mixing with this one.
        stepsVf.clearAnimation();
        stepsVf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_to_left));
        stepsVf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left));
        stepsVf.showNext();
    }

    /**
     * Mirrors showNextStep with rightward slides, but leaves the keyboard as it is.
     */
    private void showPreStep() {
        stepsVf.clearAnimation();
        stepsVf.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_to_right));
        stepsVf.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right));
        stepsVf.showPrevious();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole flow from any step without setting a result, so the caller sees
        // RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The helper exists only if startSelectUser ran, so it is released only in that case.
        if (mContactsSelectHelper != null) {
            mContactsSelectHelper.clear();
        }
        super.onDestroy();
    }
}
