/*
 * Runs the group-creation screen: it shows the members picked so far, the group type (normal or
 * internal), the name, the avatar and a public switch, then creates the group through
 * GroupCreatePresenter. The member list lives in the static GroupCreateSelectPresenter; showData
 * redraws it when the page opens and whenever a GroupMemberEvent arrives. Each redraw resets the
 * screen to a normal group, then asks the presenter for a recommended internal group, which comes
 * back through IView.onGetGroupType. mInternalGroupBean picks the path: null means
 * createNormalGroup; non-null means a server name check first, then createInternalGroup with the
 * uploaded avatar path.
 */
package com.galnovex.sns.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.events.DialogEvent;
import com.galnovex.chaoke.base.esn.events.GroupMemberEvent;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.ContactsSelectHelper;
import com.galnovex.chaoke.base.esn.util.BitmapUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.dialog.PickAvatarDialog;
import com.galnovex.chaoke.base.esn.view.dialog.SelectDialog;
import com.galnovex.chaoke.base.esn.vo.FileInfo;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.GroupMemberGridViewAdapter;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.InnerGroupList;
import com.galnovex.sns.im.entity.YYInnerGroupMember;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.manager.esn.YYResultCallBack;
import com.galnovex.sns.im.manager.group.GroupHandler;
import com.galnovex.sns.im.ui.widget.ScollViewGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends MFragmentActivity2 {

    public static final int EXTRA_CHAT_MAX_MEMBER = 8;

    private ViewAnimator stepsVf;
    private LinearLayout llRoot;
    private EditText groupNameET;
    private Switch groupPubSt;//群开关
    private ImageView groupLogoIV, groupLogoEditIv;
    private TextView groupDescCountTV;//描述字数
    /**
     * Flipped by the switch listener in init and sent to createInternalGroup as 1 for true and 0
     * for false; it starts true, so an untouched switch yields 1.
     */
    private boolean isPublic = true;//默认公开
    /**
     * logoPath first holds the local cropped file path, then uploadFile's success callback
     * replaces it with the server path; createGroup sends whichever value it holds at that moment.
     */
    private String logoPath, logoUri;
    private ScollViewGridView mMemberGridView;
    private View totalMembersLL, mLlInnergroupCompany, mRlVerify;
    private TextView mTvMemberCount, mTvType, mTvTypeDesc,mTvInnergroupCompanyName;
    private ImageView mIvIndicator;
    /**
     * Comma-free raw string from the USER_IDS intent extra, passed through unchanged to
     * GroupTypeActivity; the member pages build their own local userIds list instead.
     */
    private String userIds;
    /**
     * Only ever set to true, in the name watcher, so once the user types a name of their own no
     * later type change overwrites it.
     */
    private boolean mHadEdit;

    private static final int REQUEST_CODE_CLIP_IMAGE = 6;
    private static final int REQUEST_CODE_GROUP_TYPE = 8;
    private static final int VIEW_INPUT_GROUP_NAME = 0;//输入群名字
    private static final String SAVE_IMAGE_PATH = "save_image_path";
    private static final String SAVE_TAKE_PHOTO_PATH = "save_take_photo_path";
    public static final String USER_IDS = "userIds";
    private static final int GROUP_DESC_CHAR_MAX_COUNT = 20;
    private PickAvatarDialog pickPhotoDialog;
    private String mCurrentPhotoPath;
    /**
     * Restored from the saved Bundle in init so a camera result can still find its file after the
     * activity is recreated and pickPhotoDialog is null.
     */
    private String mTakePhotoPath;

    private GroupCreatePresenter mGroupCreatePresenter;
    private GroupMemberGridViewAdapter adapter;
    private SelectDialog selectDialog;

    /**
     * Null means the normal-group path; it is set by onGetGroupType and the company dialog, and
     * cleared by showData and by choosing a normal group on the type page.
     */
    private InnerGroupList.QzListBean mInternalGroupBean;//记录实际创建的企业群对象，用来判断创建的是普通群还是企业群
    private InnerGroupList.QzListBean mRecommendInternalGroupBean;// 记录推荐的企业群对象，用来判断推荐的是什么群类型
    /**
     * Wires views and listeners, restores photo paths, and registers for events; initPresenter and
     * initMemberGridView must run before showData, because showData's posted runnable uses both
     * adapter and mGroupCreatePresenter.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_group);
        stepsVf = (ViewAnimator) findViewById(R.id.vf_steps);
        // Every step page inside the ViewAnimator has its own next_step and nav_bar, so each child
        // gets the shared anti-fast-click listener; setCommitEnable later reads only child
        // VIEW_INPUT_GROUP_NAME.
        int childCount = stepsVf.getChildCount();
        for (int i = 0; i < childCount; i++) {
            stepsVf.getChildAt(i).findViewById(R.id.next_step).setOnClickListener(mAntiFastClickListener);
            stepsVf.getChildAt(i).findViewById(R.id.nav_bar).setOnClickListener(mAntiFastClickListener);
        }
        userIds = getIntent().getStringExtra(USER_IDS);
        llRoot = (LinearLayout) findViewById(R.id.layout_group_input_name);
        groupNameET = (EditText) findViewById(R.id.et_group_name);
        groupPubSt = (Switch) findViewById(R.id.st_group_pub);
        groupLogoIV = (ImageView) findViewById(R.id.iv_group_upload_logo);
        groupLogoEditIv = (ImageView) findViewById(R.id.iv_edit);
        groupDescCountTV = (TextView) findViewById(R.id.tv_group_desc_char_count);

        groupPubSt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                //开关开 为私有群 isChecked == ture
                CreateGroupActivity.this.isPublic = !isChecked;
            }
        });
        groupLogoIV.setOnClickListener(mAntiFastClickListener);

        groupDescCountTV.setText(String.format(getString(R.string.group_desc_char_count), 0, GROUP_DESC_CHAR_MAX_COUNT));

        groupNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // This watcher reads mGroupCreatePresenter, which initPresenter creates later in init,
            // so it relies on no text change firing before then.
            @Override
            public void afterTextChanged(Editable s) {
                // 标记是否手动编辑过默认名字，如果用户编辑过名字，那么设置默认群名字时应不再修改
                if (s.length() > 0 && !TextUtils.equals(s.toString(), StringUtil.getSubString(mGroupCreatePresenter.getDefaultName(), getResources().getInteger(R.integer.group_name_max_len), ""))) {
                    mHadEdit = true;
                }
                setCommitEnable();
            }
        });
        // Both paths come back only when a Bundle exists; the cropped path is taken only if
        // non-empty, while the camera path is taken even if null.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(SAVE_IMAGE_PATH))) {
            mCurrentPhotoPath = savedInstanceState.getString(SAVE_IMAGE_PATH);
        }
        if (savedInstanceState != null) {
            mTakePhotoPath = savedInstanceState.getString(SAVE_TAKE_PHOTO_PATH);
        }

        mMemberGridView = (ScollViewGridView) findViewById(R.id.innergroup_info_gridview);
        totalMembersLL = (View) findViewById(R.id.ll_innergroup_member);
        totalMembersLL.setOnClickListener(mAntiFastClickListener);
        findViewById(R.id.ll_innergroup_type).setOnClickListener(mAntiFastClickListener);
        mLlInnergroupCompany = findViewById(R.id.ll_innergroup_company);
        mLlInnergroupCompany.setOnClickListener(mAntiFastClickListener);

        View llInnergroupMember = findViewById(R.id.ll_innergroup_member);
        llInnergroupMember.setOnClickListener(mAntiFastClickListener);

        mTvType = (TextView) findViewById(R.id.tv_innergroup_type_name);
        mTvTypeDesc = (TextView) findViewById(R.id.tv_type_desc);
        mIvIndicator = (ImageView) findViewById(R.id.iv_indicator);
        mTvMemberCount = (TextView) findViewById(R.id.tv_member_count);
        mRlVerify = findViewById(R.id.rl_verify);
        mTvInnergroupCompanyName = (TextView) findViewById(R.id.tv_innergroup_company_name);

        // Registration lets onEventMainThread receive GroupMemberEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initPresenter();
        initMemberGridView();
        showData(GroupCreateSelectPresenter.getSelectUserList());
        // Posts a DialogEvent with proDialogShow false to every EventBus subscriber once setup
        // ends.
        DialogEvent event = new DialogEvent();
        event.setProDialogShow(false);
        EventBus.getDefault().post(event);
    }

    private void initPresenter() {
        // The IView adapter lets the presenter reach this activity's dialogs, avatar view and list
        // refresh without holding the activity type itself.
        mGroupCreatePresenter = new GroupCreatePresenter(new GroupCreatePresenter.IView() {
            @Override
            public Activity getActivity() {
                return CreateGroupActivity.this;
            }

            @Override
            public void dismissProgressDialog() {
                CreateGroupActivity.this.dismissProgressDialog();
            }

            @Override
            public void showProgressDialog(String msg) {
                CreateGroupActivity.this.showProgressDialog(msg);
            }

            @Override
            public void onGetGroupType(InnerGroupList.QzListBean innergroup) {
                // A recommendation sets both the recommended and the actual bean, so the type row
                // shows the indicator and the commit path becomes the internal one until the user
                // changes it.
                mRecommendInternalGroupBean = innergroup;
                mInternalGroupBean = innergroup;
                showGroupType(mInternalGroupBean, true);
            }

            @Override
            public void onGetInternalGroupList(List<InnerGroupList.QzListBean> companyList) {
                showInternalGroupList(companyList);
            }

            @Override
            public void onNoMember() {
                ToastUtil.showShortToast(ESNBaseApplication.getContext(), R.string.im_select_member);
            }

            @Override
            public ImageView getAvatarImageView() {
                return groupLogoIV;
            }

            @Override
            public int getAvatarSize() {
                // getDimension returns pixels as a float; the cast drops the fraction, e.g. 62.5
                // becomes 62.
                return (int) ESNBaseApplication.getContext().getResources().getDimension(R.dimen.group_logo_width);
            }

            @Override
            public void setData(List<ISelectUser> selectUserList) {
                showData(selectUserList);
            }
        });
    }


    /**
     * Every type change goes through here so the next-step button state is recomputed against the
     * new bean.
     */
    private void showGroupType(InnerGroupList.QzListBean item, boolean isNormal) {
        showTypeInfo(item, isNormal);
        setCommitEnable();
    }

    // 显示群类型
    private void showTypeInfo(InnerGroupList.QzListBean item, boolean isNormal) {
        if (item == null) {
            if (!mHadEdit) {
                groupNameET.setText(mGroupCreatePresenter.getDefaultName());
                groupNameET.setSelection(groupNameET.getText().toString().length());
            }
            groupLogoEditIv.setVisibility(View.GONE);
            mTvType.setText(R.string.search_group_text);
            mTvTypeDesc.setText(R.string.normal_group_type_desc);
            mRlVerify.setVisibility(View.GONE);
            mLlInnergroupCompany.setVisibility(View.GONE);
        } else {
            if (!mHadEdit) {
                groupNameET.setText("");
            }
            groupLogoEditIv.setVisibility(View.VISIBLE);
            mTvType.setText(R.string.search_team_text);
            mTvTypeDesc.setText(String.format(getString(R.string.internal_group_type_desc), item.getName()));
            mRlVerify.setVisibility(View.VISIBLE);
            mTvInnergroupCompanyName.setText(item.getName());
            mLlInnergroupCompany.setVisibility(View.VISIBLE);
        }
        mTvTypeDesc.setVisibility(View.VISIBLE);

        // The indicator follows only the recommendation, not the actual choice, matching the
        // type-row click, which opens GroupTypeActivity only when a recommendation exists.
        if (mRecommendInternalGroupBean == null) {
            mIvIndicator.setVisibility(View.GONE);
        } else {
            mIvIndicator.setVisibility(View.VISIBLE);
        }
        //加载默认头像
        mGroupCreatePresenter.loadAvatar(isNormal);
    }

    private void setCommitEnable() {
        // A normal group may go on with an empty name, while an internal group needs at least one
        // character; e.g. bean set and name "" disables the button.
        stepsVf.getChildAt(VIEW_INPUT_GROUP_NAME).findViewById(R.id.next_step).setEnabled(mInternalGroupBean == null || groupNameET.length() > 0);
    }


    /**
     * The adapter's add callback opens member selection through the presenter, and its remove
     * callback opens the removal page; the selection then comes back through GroupMemberEvent or
     * IView.setData.
     */
    private void initMemberGridView() {
        adapter = new GroupMemberGridViewAdapter(CreateGroupActivity.this, EXTRA_CHAT_MAX_MEMBER);
        adapter.setListener(new GroupMemberGridViewAdapter.MemberOptListener() {
            @Override
            public void onAddClick() {
                mGroupCreatePresenter.startSelectUser();
            }

            @Override
            public void onKickClick() {
                openKickMemberPage();
            }
        });
        mMemberGridView.setAdapter(adapter);
    }

    private void showMemberCount() {
        List<ISelectUser> selectUserList = GroupCreateSelectPresenter.getSelectUserList();
        // A null static list counts as 0 members, so the label still shows after the selection is
        // cleared.
        int memberSize = selectUserList == null ? 0 : selectUserList.size();
        mTvMemberCount.setText(String.format(getString(R.string.im_chatgroup_member_count), memberSize));//群成员
    }

    /**
     * Converts each selected ISelectUser into a YYInnerGroupMember wrapping a YYUser with name, id
     * and avatar, and passes only the current user's id in the id list, for the "delete_member"
     * mode of ChooseInnerGroupActivity.
     */
    private void openKickMemberPage() {
        //跳转踢人页面
        List<String> userIds = new ArrayList<>();
        userIds.add((YYIMSessionManager.getInstance().getUserId()));
        List<ISelectUser> selectUserList = GroupCreateSelectPresenter.getSelectUserList();
        List<YYInnerGroupMember> groupMemberList = new ArrayList<>();
        for (ISelectUser member : selectUserList) {
            YYUser user = new YYUser();
            user.setName(member.getName());
            user.setUserId(member.getId());
            user.setAvatar(member.getAvatar());
            YYInnerGroupMember groupMember = new YYInnerGroupMember();
            groupMember.setiUser(user);
            groupMemberList.add(groupMember);
        }
        ChooseInnerGroupActivity.start(CreateGroupActivity.this, "delete_member", userIds, groupMemberList);
    }


    /**
     * Prefers the live dialog's camera path, since the dialog is gone after recreation, and falls
     * back to the path restored earlier.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_IMAGE_PATH, mCurrentPhotoPath);
        outState.putString(SAVE_TAKE_PHOTO_PATH, pickPhotoDialog != null ? pickPhotoDialog.getTakePhotoPath() : mTakePhotoPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The work is posted to the main handler, so callers on any thread can pass the list; adapter
     * data and grid height are updated together so the grid never keeps a stale height.
     */
    private void showData(final List<ISelectUser> data) {
        ESNBaseApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.setData(data);
                setGridViewHeight(mMemberGridView);
                // Both beans are dropped before the re-query, so the screen shows a normal group
                // until the presenter answers through onGetGroupType.
                mInternalGroupBean = null;//手动添加或者删除成员后，不计入真正的企业群
                mRecommendInternalGroupBean = null;//手动添加或者删除成员后，不计入推荐的企业群
                showMemberCount();
                mGroupCreatePresenter.loadAvatar(true);
                showTypeInfo(null, true);
                // The ids come from the static list rather than the data argument; both are the
                // same list when called from init or onEventMainThread.
                mGroupCreatePresenter.getInOrOrdinary(ContactsSelectHelper.getMemberIds(GroupCreateSelectPresenter.getSelectUserList()));
            }
        });
    }


    /**
     * Normal groups skip the server check; internal groups first reject an empty name with a
     * toast, then ask GroupHandler to validate the name for getQzId.
     */
    private void verifyGroupName() {
        if (mInternalGroupBean == null) {
            createGroup();
        } else {
            String s = groupNameET.getText().toString();
            if (TextUtils.isEmpty(s)) {
                ToastUtil.showToast(context, R.string.group_name_null);
            } else {
                // Each callback hops to the UI thread before touching dialogs; only onSuccess goes
                // on to createGroup, while onCallback just dismisses the dialog and shows the
                // error by tip level.
                GroupHandler.getInstance().verifyGroupName(s,
                        getQzId(),
                        new YYResultCallBack() {
                            @Override
                            public void onCallback(final Jmodel jm) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        HttpResultUtil.showErrorByTipLevel(CreateGroupActivity.this, jm);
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
                                        createGroup();
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * The same bean test as verifyGroupName decides the path; the normal path sends the whole
     * ISelectUser list, while the internal path sends member ids, the public flag and logoPath.
     */
    private void createGroup() {
        if (mInternalGroupBean == null) {
            mGroupCreatePresenter.createNormalGroup(groupNameET.getText().toString(), GroupCreateSelectPresenter.getSelectUserList());
        } else {
            mGroupCreatePresenter.createInternalGroup(getQzId(), groupNameET.getText().toString(), isPublic ? 1 : 0, logoPath, ContactsSelectHelper.getMemberIds(GroupCreateSelectPresenter.getSelectUserList()));
        }
    }

    /**
     * Yields 0 for a normal group, and also when StringUtil.parseInt cannot read the id, e.g. "12"
     * gives 12 and a null bean gives 0.
     */
    private int getQzId() {
        return mInternalGroupBean != null ? StringUtil.parseInt(mInternalGroupBean.getId(), 0) : 0;
    }

    /**
     * One anti-fast-click listener serves every clickable view and dispatches on the view id.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            int i = v.getId();
            if (i == R.id.next_step) {
                verifyGroupName();

            } else if (i == R.id.nav_left_bt) {//返回点击
                onBackPressed();

            } else if (i == R.id.iv_group_upload_logo) {
                // The avatar can be changed only for an internal group; for a normal group the tap
                // does nothing.
                if (mInternalGroupBean != null) {
                    pickPhotoDialog = new PickAvatarDialog(CreateGroupActivity.this);
                    pickPhotoDialog.show();
                }
            } else if (i == R.id.ll_innergroup_type) {
                if (mRecommendInternalGroupBean != null) {
                    GroupTypeActivity.startGroupTypeActivityForResult(CreateGroupActivity.this, userIds, REQUEST_CODE_GROUP_TYPE);
                }
            } else if (i == R.id.ll_innergroup_member) {
                // Same conversion as openKickMemberPage, but in "all_member" mode; the local
                // userIds hides the field of the same name.
                List<String> userIds = new ArrayList<>();
                userIds.add(YYIMSessionManager.getInstance().getUserId());
                List<ISelectUser> selectUserList = GroupCreateSelectPresenter.getSelectUserList();
                List<YYInnerGroupMember> groupMemberList = new ArrayList<>();
                for (ISelectUser member : selectUserList) {
                    YYUser user = new YYUser();
                    user.setName(member.getName());
                    user.setUserId(member.getId());
                    user.setAvatar(member.getAvatar());
                    YYInnerGroupMember groupMember = new YYInnerGroupMember();
                    groupMember.setiUser(user);
                    groupMemberList.add(groupMember);
                }
              ChooseInnerGroupActivity.start(CreateGroupActivity.this, "all_member", userIds, groupMemberList);
            } else if (i == R.id.ll_innergroup_company) {
                // 获取企业群列表
                mGroupCreatePresenter.getInternalGroupList(ContactsSelectHelper.getMemberIds(GroupCreateSelectPresenter.getSelectUserList()));
            }
        }
    };

    /**
     * Empty paths are ignored; on failure the error is shown and logoPath keeps the local path.
     */
    private void uploadFile(String logoPath) {
        if (!TextUtils.isEmpty(logoPath)) {
            GroupHandler.getInstance().uploadFile(logoPath, new YYResultCallBack<FileInfo>() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void onSuccess(final FileInfo fileInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned on the UI thread so createGroup, which also runs there,
                            // reads a consistent value.
                            CreateGroupActivity.this.logoPath = fileInfo.getPath();
                        }
                    });
                }

                @Override
                public void onCallback(final Jmodel jm) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpResultUtil.showErrorByTipLevel(CreateGroupActivity.this, jm);
                        }
                    });
                }
            });
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers, crops and type pages leave the state
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CLIP_IMAGE://裁切图片状态监听
                    // A missing Intent or an empty "clippath" extra ends handling with a toast, so
                    // logoPath is not touched.
                    if (data == null || StringUtils.isNullOrEmpty(data.getStringExtra("clippath"))) {
                        ToastUtil.showShortToast(context, getString(R.string.im_clap_error));
                        return;
                    }
                    mCurrentPhotoPath = data.getStringExtra("clippath");
                    logoPath = mCurrentPhotoPath;
                    logoUri = "file://" + mCurrentPhotoPath;
                    ImageLoader.getInstance().displayImage(logoUri, groupLogoIV, ImageLoaderUtil.getSquareRoundedDisplayImageOptions(CreateGroupActivity.this, R.drawable.avatar_default, R.dimen.group_logo_width));
                    //保存图片到系统媒体
                    BitmapUtils.insertImageFileToMedia(CreateGroupActivity.this, mCurrentPhotoPath, "image/jpeg");
                    // Upload starts right after the crop, so logoPath may still be the local path
                    // if the user commits before it finishes.
                    if (!TextUtils.isEmpty(logoPath)) {
                        uploadFile(logoPath);
                    }
                    break;
                case REQUEST_CODE_GROUP_TYPE:
                    // The type page tells whether an internal group was chosen; if so the
                    // recommendation is fetched again, otherwise only the actual bean is cleared
                    // and the recommendation stays, so the indicator keeps showing.
                    if (data.getBooleanExtra("isInGroup", false)) {
                        mGroupCreatePresenter.getInOrOrdinary(ContactsSelectHelper.getMemberIds(GroupCreateSelectPresenter.getSelectUserList()));
                    } else {
                        mInternalGroupBean = null;//手动选中普通群后，不计入真正的企业群
                        showGroupType(mInternalGroupBean, true);
                    }
                    break;
                // 拍照后通知系统图库更新
                case 1001:
                    // The camera file path comes from the dialog, or from the saved state if the
                    // activity was recreated; the file is scanned into the media store and then
                    // opened for cropping with REQUEST_CODE_CLIP_IMAGE.
                    String takePhotoPath = pickPhotoDialog != null ? pickPhotoDialog.getTakePhotoPath() : mTakePhotoPath;
                    MediaScannerConnection.scanFile(this,
                            new String[]{takePhotoPath}, null, null);
                    YYIMUIProviderHandler.getInstance().getEsnPageProvider().openUserLogoSlidePage(CreateGroupActivity.this, takePhotoPath, REQUEST_CODE_CLIP_IMAGE);

                    break;
                case 1002:
                    if (data != null) {
                        // Reading the picked content URI needs READ_EXTERNAL_STORAGE, so the path
                        // is resolved and sent to the crop page only inside the permission
                        // callback.
                        requestPermission(3, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionCallBack() {
                            @Override
                            public void permissionResult(String[] grantedPermission,
                                                         String[] deniedPermissions) {
                                if (grantedPermission != null
                                        && grantedPermission.length > 0) {
                                    // Only the first granted entry is checked, which is enough
                                    // because a single permission is requested.
                                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(grantedPermission[0])) {
                                        Uri uri = data.getData();
                                        String picturePath = BitmapUtils.getRealPathFromURI(CreateGroupActivity.this, uri);
                                        YYIMUIProviderHandler.getInstance().getEsnPageProvider().openUserLogoSlidePage(CreateGroupActivity.this, picturePath, REQUEST_CODE_CLIP_IMAGE);
                                    }
                                }
                            }
                        });
                    }
                    break;

            }
        }
    }

    /**
     * Setting the static selection to null keeps the next creation screen from showing this
     * screen's members; the presenter is cleared before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        GroupCreateSelectPresenter.setSelectUserList(null);
        mGroupCreatePresenter.clear();
        super.onDestroy();
    }

    /**
     * Fits the grid to its content: columns come from screen width, rows from the adapter count,
     * and the height is rows times item height plus one vertical gap more than the number of rows.
     */
    private void setGridViewHeight(GridView gridView) {
        Resources resources = getResources();
        int gridMaxPadding = resources.getDimensionPixelSize(R.dimen.chatgroup_info_grid_horizatal_spacing);
        float gridH = resources.getDimensionPixelSize(R.dimen.chatgroup_info_grid_item_height);
        float gridV = resources.getDimensionPixelSize(R.dimen.chatgroup_info_grid_vertical_spacing);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int gridWidth = resources.getDimensionPixelSize(R.dimen.chatgroup_info_grid_image_size);
        // E.g. width 1080, spacing 20 and image 140 give (1080 - 20) / (20 + 140) = 6 columns,
        // using integer division.
        int columns = (screenWidth - gridMaxPadding) / (gridMaxPadding + gridWidth);//计算列数
        gridView.setNumColumns(columns);
        int total = gridView.getAdapter().getCount();
        // Ceiling division, e.g. 9 items in 6 columns give 2 rows and 12 items give exactly 2.
        int line = total % columns == 0 ? total / columns : total / columns + 1;//计算行数
        // E.g. 2 rows with item height 100 and vertical spacing 10 give 2 * 100 + 3 * 10 = 230
        // pixels, cast to int for the layout params.
        float height = (line * 1.0f * gridH + (line + 1) * gridV);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = (int) height;
        gridView.setLayoutParams(params);
    }

    /**
     * Called by EventBus on the main thread whenever the member selection changes elsewhere, and
     * redraws from the static list.
     */
    public void onEventMainThread(GroupMemberEvent groupMemberEvent) {
        showData(GroupCreateSelectPresenter.getSelectUserList());
    }

    /**
     * An empty or null list shows nothing; otherwise the companies become one single-choice
     * dialog, and confirming builds a new bean from the chosen id and name.
     */
    public void showInternalGroupList(List<InnerGroupList.QzListBean> companyList) {
        if (companyList != null && companyList.size() > 0) {
            StringBuilder ids = new StringBuilder();
            StringBuilder names = new StringBuilder();

            for (InnerGroupList.QzListBean company : companyList) {
                if (company != null && !TextUtils.isEmpty(company.getId())) {
                    ids.append(company.getId()).append(",");
                    names.append(company.getName()).append(",");
                }
            }
            // Entries that are null or have an empty id are skipped, e.g. ids 12, empty and 7 with
            // names A, B, C give "12,7" and "A,C".
            String checkIds = StringUtil.trim(ids.toString(), ",");
            String checkValues = StringUtil.trim(names.toString(), ",");
            // The current choice is preselected by id; with no internal bean the key stays empty,
            // so nothing is checked.
            String mChecked = "";
            if (mInternalGroupBean !=null){
                mChecked = mInternalGroupBean.getId();
            }


            selectDialog = new SelectDialog(this,
                    new AntiFastClickListener() {

                        @Override
                        protected void onValidClick(View v) {
                            // The dialog is dismissed for both buttons; only OK with a non-empty
                            // key and value changes the type, and cancel leaves everything as it
                            // was.
                            selectDialog.dismissDialog();
                            if (v.getId() == R.id.tv_select_ok) {
                                String mChecked = selectDialog.getmCheckey();
                                String checkValue = selectDialog.getCheckValues();
                                if (TextUtils.isEmpty(mChecked) || TextUtils.isEmpty(checkValue)) {
                                    return;
                                }
                                // A fresh bean with only id and name is built instead of reusing a
                                // list entry; showGroupType is given false here, unlike the
                                // recommendation path, and that value goes to loadAvatar.
                                mInternalGroupBean = new InnerGroupList.QzListBean();
                                mInternalGroupBean.setId(mChecked);
                                mInternalGroupBean.setName(checkValue);
                                showGroupType(mInternalGroupBean, false);
                            } else if (v.getId() == R.id.tv_select_cancel) {

                            }
                        }
                    }, checkValues, null, checkIds, mChecked);
            selectDialog.setTitle(getString(R.string.select_inner_group_companies));
            selectDialog.setOkTextColor(getResources().getColor(R.color.red_text_color));
            selectDialog.showDialog();
        }
    }

    /**
     * On a press outside the focused EditText the soft keyboard is hidden before normal dispatch;
     * other actions are sent to the window directly and then to onTouchEvent if no view handled
     * them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideInput(view, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Only a focused EditText can ask to hide the keyboard; any other focus, or null, returns
     * false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside, e.g. left 0
            // and width 300 make x = 300 hide the keyboard while x = 150 does not.
            if (!(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom)) {
                // 点击位置在输入框之外
                return true;
            }
        }
        return false;

    }

}
