/*
 * Shows a group's name, description, creation time and avatar, all read from a JSON Group passed
 * in the launching intent, and lets the user edit them unless the group's level is 1. Name and
 * description edits open GroupInfoModifyActivity for a result, which hands back the updated Group
 * as JSON under "data". Avatar edits run from the pick dialog through a camera or gallery result
 * and a clipping page, then to saveGroupInfo, which calls GroupHandler.setGroupInfo. oldGroup is
 * the current state that every handler reads and replaces, and it is returned to the caller on
 * back press.
 */
package com.galnovex.sns.im.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarBuild;
import com.galnovex.chaoke.base.esn.task.avatar.AvatarManager;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.dialog.PickAvatarDialog;
import com.galnovex.chaoke.base.esn.vo.Group;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.provider.IEsnPageProvider;
import com.galnovex.sns.im.util.JUMPHelper;

/**
 * 显示群组信息，可以修改
 */
public class GroupInfoActivity extends MFragmentActivity2 {
    /**
     * The caller must put the group here as a JSON string, because init parses it with GsonUtils
     * and dereferences the result straight away.
     */
    public static final String EXTRA_GROUP_INFO = "extra_group_info";
    public static final int REQUEST_MODIFY_GROUP_NAME = 0;
    public static final int REQUEST_MODIFY_GROUP_DESC = 2;
    /**
     * onSaveInstanceState writes under the literal "save_image_path", which matches this key, so
     * the restore in init finds the value.
     */
    private static final String SAVE_IMAGE_PATH = "save_image_path";// 存储拍照图像
    // 裁剪图结果
    private static final int REQUEST_CODE_CLIP_IMAGE = 4;
    private ImageView groupAvatarIV;
    private TextView groupNameTv;
    private TextView groupDescTv;
    private TextView groupCreateTimeTv;
    private ImageView mNameIndicator;
    private ImageView mDescIndicator;
    private ImageView mAvatarEditIv;
    /**
     * Current copy of the group, replaced after each successful edit and serialized back to the
     * caller in onBackPressed.
     */
    private Group oldGroup;
    private AvatarManager mAvatarManager;
    /**
     * Camera photo path kept across recreation; onActivityResult falls back to it when
     * pickPhotoDialog is null because the activity was rebuilt.
     */
    private String mCurrentPhotoPath;
    private PickAvatarDialog pickPhotoDialog;
    /**
     * Parsed once from the initial group and used as the id for avatar saves.
     */
    private int mGid;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_info);

        groupNameTv = (TextView) findViewById(R.id.tv_group_name);
        groupDescTv = (TextView) findViewById(R.id.tv_group_desc);
        groupCreateTimeTv = (TextView) findViewById(R.id.tv_group_create_time);
        groupAvatarIV = (ImageView) findViewById(R.id.iv_group_avatar);

        mAvatarEditIv = (ImageView) findViewById(R.id.iv_edit);
        mNameIndicator = (ImageView) findViewById(R.id.iv_name_indicator);
        mDescIndicator = (ImageView) findViewById(R.id.iv_desc_indicator);

        findViewById(R.id.ll_group_name).setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.ll_group_desc).setOnClickListener(mAntiFastClickListener);
        groupAvatarIV.setOnClickListener(mAntiFastClickListener);

        // Only a non-empty saved path is restored, so a missing value leaves the field null.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(SAVE_IMAGE_PATH))) {
            mCurrentPhotoPath = savedInstanceState.getString(SAVE_IMAGE_PATH);
        }

        oldGroup = GsonUtils.toObject(getIntent().getStringExtra(EXTRA_GROUP_INFO), Group.class);
        mGid = JUMPHelper.safeParseInt(oldGroup.getGid());

        groupCreateTimeTv.setText(Util.formatTime3(JUMPHelper.safeParseLong(oldGroup.getCreate_time())));

        // Built once and reused by every updateViews call to draw the group avatar.
        mAvatarManager = new AvatarBuild(context).setCenterInBitmap(R.drawable.contacts_ic_my_team)
                .setAvatarRadius((int) context.getResources().getDimension(R.dimen.group_logo_width))
                .build();

        updateViews();
    }

    /**
     * Redraws every editable part from oldGroup; init calls it, and so does a successful avatar
     * save. At level 1 the edit icon and both indicators are hidden, which matches the click
     * handler refusing edits at that level.
     */
    private void updateViews() {
        int level = oldGroup.getLevel();
        mAvatarEditIv.setVisibility(level == 1 ? View.GONE : View.VISIBLE);
        mNameIndicator.setVisibility(level == 1 ? View.GONE : View.VISIBLE);
        mDescIndicator.setVisibility(level == 1 ? View.GONE : View.VISIBLE);

        groupNameTv.setText(oldGroup.getGroup_name());
        groupDescTv.setText(oldGroup.getDescription());
        mAvatarManager.combineTeamAvatar(oldGroup.getGid(), getExtraQzId(), oldGroup.getGroup_name(),
                oldGroup.getGroup_logo(), groupAvatarIV);
    }

    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK with the current oldGroup, even when nothing was
        // edited.
        Intent intent = new Intent();
        intent.putExtra("data", GsonUtils.toJson(oldGroup));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * At level 1 the avatar, name and description branches each return without doing anything.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int id = v.getId();
            if (id == R.id.nav_left_bt) {
                onBackPressed();
            } else if (id == R.id.nav_left_tv) {
                onBackPressed();
            } else if (id == R.id.iv_group_avatar) {
                int level = oldGroup.getLevel();
                if (oldGroup == null || level == 1) {
                    return;
                }

                // Kept in a field so its take-photo path can be read later in onActivityResult and
                // onSaveInstanceState.
                pickPhotoDialog = new PickAvatarDialog(GroupInfoActivity.this);
                pickPhotoDialog.show();

            } else if (id == R.id.ll_group_name) {
                int level = oldGroup.getLevel();
                if (oldGroup == null || level == 1) {
                    return;
                }

                Intent intent = new Intent(GroupInfoActivity.this, GroupInfoModifyActivity.class);
                intent.putExtra("group_id", JUMPHelper.safeParseInt(oldGroup.getGid()));
                // Only the name extra is sent, so the modify screen sees a non-empty name and
                // enters name mode; the description branch leaves it out, which selects
                // description mode.
                intent.putExtra("group_name", oldGroup.getGroup_name());
                intent.putExtra("qz_id", getExtraQzId());
                startActivityForResult(intent, REQUEST_MODIFY_GROUP_NAME);
            } else if (id == R.id.ll_group_desc) {
                int level = oldGroup.getLevel();
                if (oldGroup == null || level == 1) {
                    return;
                }

                Intent intent = new Intent(GroupInfoActivity.this, GroupInfoModifyActivity.class);
                intent.putExtra("group_id", JUMPHelper.safeParseInt(oldGroup.getGid()));
                intent.putExtra("group_desc", oldGroup.getDescription());
                intent.putExtra("qz_id", getExtraQzId());
                startActivityForResult(intent, REQUEST_MODIFY_GROUP_DESC);

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as the modify screen cancelling on unchanged text,
        // leave the screen as it is.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_MODIFY_GROUP_NAME:
                if (data != null) {
                    // A name change notifies broadcast receivers and also the page provider, when
                    // one is registered, passing whether pub equals 1; a description change only
                    // updates the text.
                    sendGroupChangeBroadcast();
                    oldGroup = GsonUtils.toObject(data.getStringExtra("data"), Group.class);
                    groupNameTv.setText(oldGroup.getGroup_name());
                    IEsnPageProvider esnPageProvider = YYIMUIProviderHandler.getInstance().getEsnPageProvider();
                    if (esnPageProvider != null) {
                        esnPageProvider.updateFeedInfo(Integer.valueOf(oldGroup.getGid()), oldGroup.getGroup_name(),
                                oldGroup.getPub() == 1);
                    }
                }
                break;

            case REQUEST_MODIFY_GROUP_DESC:
                if (data != null) {
                    oldGroup = GsonUtils.toObject(data.getStringExtra("data"), Group.class);
                    groupDescTv.setText(oldGroup.getDescription());
                }
                break;
            case REQUEST_CODE_CLIP_IMAGE:
                // The clipped image path becomes the logo, with an empty name and description and
                // pub -1, so saveGroupInfo sends isName false.
                if (data != null && !StringUtils.isNullOrEmpty(data.getStringExtra("clippath"))) {
                    String logourl = data.getStringExtra("clippath");
                    saveGroupInfo(mGid, "", logourl, "", -1);
                } else {
                    ToastUtil.showShortToast(context, getString(R.string.im_clap_error));
                }
                break;
            case 1001:
                // 拍照返回
                String takePhotoPath = pickPhotoDialog != null ? pickPhotoDialog.getTakePhotoPath() : mCurrentPhotoPath;
                // Adds the new photo to the media store, then opens the clipping page, whose
                // result comes back as REQUEST_CODE_CLIP_IMAGE.
                MediaScannerConnection.scanFile(this, new String[] { takePhotoPath }, null, null);
                YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                        .openUserLogoSlidePage(this, takePhotoPath, REQUEST_CODE_CLIP_IMAGE);
                break;
            case 1002:
                // 相册选图返回
                if (data != null) {
                    // data is final so the permission callback can read its Uri. The clipping page
                    // opens only when the first granted permission is READ_EXTERNAL_STORAGE; a
                    // denial does nothing.
                    requestPermission(3, "android.permission.READ_EXTERNAL_STORAGE",
                            new PermissionCallBack() {
                                @Override
                                public void permissionResult(String[] grantedPermissions, String[] deniedPermissions) {
                                    if (grantedPermissions != null && grantedPermissions.length > 0
                                            && "android.permission.READ_EXTERNAL_STORAGE".equals(grantedPermissions[0])) {
                                        Uri uri = data.getData();
                                        String imagePath = BitmapUtils.getRealPathFromURI(GroupInfoActivity.this, uri);
                                        YYIMUIProviderHandler.getInstance().getEsnPageProvider()
                                                .openUserLogoSlidePage(GroupInfoActivity.this, imagePath,
                                                        REQUEST_CODE_CLIP_IMAGE);
                                    }
                                }
                            });
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sent after a name change and after a successful avatar save so registered receivers can
     * refresh.
     */
    private void sendGroupChangeBroadcast() {
        sendBroadcast(new Intent("intent.action.group.modified"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Takes the newest path from the dialog before saving, because the field may still hold an
        // older value.
        if (pickPhotoDialog != null) {
            mCurrentPhotoPath = pickPhotoDialog.getTakePhotoPath();
        }
        outState.putString("save_image_path", mCurrentPhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Here it is called only for avatar changes, so gname is empty and isName is false. Both
     * callbacks post to the UI thread. An error dismisses the progress dialog and shows the server
     * message unless the activity is finishing. A success replaces oldGroup with the returned
     * group and redraws.
     */
    private void saveGroupInfo(int gid, String gname, String logo, String desc, int pub) {
        final boolean isName = !TextUtils.isEmpty(gname);
        GroupHandler.getInstance().setGroupInfo(gid, getExtraQzId(), isName, gname, pub, logo, desc,
                new YYResultCallBack<Group>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onCallback(final Jmodel jmodel) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                if (!isFinishing()) {
                                    HttpResultUtil.showErrorByTipLevel(GroupInfoActivity.this, jmodel);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final Group group) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendGroupChangeBroadcast();
                                oldGroup = group;
                                updateViews();
                            }
                        });
                    }
                });
    }

}
