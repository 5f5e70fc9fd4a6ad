/*
 * Lets the user pick a chat target from a recent-contacts fragment, confirm in a dialog, and then
 * forward or send content to that chat. The integer extra SHARE_MARK chooses what is sent, and
 * each mark reads its payload from its own intent extra key through the getter methods. Any other
 * mark, including the 0 returned when the extra is absent, falls through to the Android
 * ACTION_SEND and ACTION_VIEW handling of shared text, links, images and files. Picking several
 * users first creates a group chat and then runs the same click flow for that group. Every send
 * uses the type "groupchat" when the target implements IGroupUser and "chat" otherwise.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.galderel.http.download.DownloadItem;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.data.ISelectUser;
import com.galnovex.chaoke.base.esn.dispatch.DispatchAction;
import com.galnovex.chaoke.base.esn.dispatch.DispatchManager;
import com.galnovex.chaoke.base.esn.dispatch.IJumpCallBack;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.UrlDocmentParseUtils;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.ShareFragment;
import com.galnovex.sns.im.activity.fragment.UserFragment;
import com.galnovex.sns.im.contract.FileListContract;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.entity.FileItem;
import com.galnovex.sns.im.entity.IUserSelectListener;
import com.galnovex.sns.im.entity.ImEvent;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.avatar.IGroupUser;
import com.galnovex.sns.im.entity.avatar.IUser;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.entity.message.YYAppBusinessEntity;
import com.galnovex.sns.im.entity.message.YYCombineMessage;
import com.galnovex.sns.im.entity.voip.YYVoipMember;
import com.galnovex.sns.im.listener.ShareCustomClickManager;
import com.galnovex.sns.im.presenter.FileListPresenter;
import com.galnovex.sns.im.ui.widget.CustomDialog;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.IMMessageUtil;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Hosts the ShareFragment picker and acts as its IUserSelectListener, so a tapped contact or group
 * arrives in onUserclick. The select-related callbacks return false because the picker works in
 * single-click mode, not multi-select.
 */
public class ShareActivity extends SimpleTopbarActivity implements IUserSelectListener {

    /** 组合聊天记录实体标识 */
    public static final String COMBINE_ENTITY_MARK = "COMBINE_ENTITY_MARK";

    /**
     * Key for a serialized YYCombineMessage, read by getCombineMessage. Under SHARE_MESSAGE it is
     * checked before every other payload, so it wins when several are present.
     */
    public static final String COMBINE_MESSAGE_ENTITY_MARK = "COMBINE_MESSAGE_ENTITY_MARK";

    /** 组合聊天记录标题标识 */
    public static final String COMBINE_TITLE_MARK = "COMBINE_TITLE_MARK";

    /** 组合聊天记录内容标识 */
    public static final String COMBINE_CONTENT_MARK = "COMBINE_CONTENT_MARK";
    /** 上一页面的标识 */
    public static final String SHARE_MARK = "SHARE_MARK";

    /** 每条转发 */
    public static final String ONE_BY_ONE_MESSAGE_ENTITY_MARK = "ONE_BY_ONE_MESSAGE_ENTITY_MARK";

    /** 转发视频号 */
    public static final String LIVE_ENTITY_MARK = "LIVE_ENTITY_MARK";

    /** 直播名称 */
    public static final String LIVE_NAME_MARK = "LIVE_NAME_MARK";

    /** 转发公众号图文消息 */
    public static final String WEB_PUBACCOUNT_MARK = "WEB_PUBACCOUNT_MARK";

    /** 转发文件 */
    public static final String FILE_ENTITY_MARK = "FILE_ENTITY_MARK";

    /** 转发的消息 */
    public static final String MESSAGE_ENTITY_MARK = "MESSAGE_ENTITY_MARK";

    /** 转发的消息类容 */
    public static final String MESSAGE_CONTENT_MARK = "MESSAGE_CONTENT_MARK";

    /** 转发云文件 */
    public static final String CLOUD_FILE_ENTITY_MARK = "CLOUD_FILE_ENTITY_MARK";

    /** 转发文档库 */
    public static final String LIBRARY_FILE_ENTITY_MARK = "LIBRARY_FILE_ENTITY_MARK";

    /** 转发二维码标识 */
    public static final String QRCODE_MARK = "QRCODE_MARK";

    /**
     * Key for a YYVoipMember read by getNetMeeting. The matching mark SHARE_NET_MEETING (4) has no
     * case in onUserclick's switch, so that mark takes the default external-intent path.
     */
    public static final String NET_MEETING_MARK = "NET_MEETING_MARK";

    /** 分享来源 id */
    public static final String EXTRA_FROM_ID = "extra_from_id";

    /** 分享来源名称 */
    public static final String EXTRA_FROM_NAME = "extra_from_name";

    /** 分享图片 */
    public static final String EXTRA_IMG = "EXTRA_IMG";

    /** 分享链接 */
    public static final String EXTRA_URL = "EXTRA_URL";

    /** 转发聊天消息 */
    public static final int SHARE_MESSAGE = 1;

    /** 从上一个页面跳到上一个页面 视频号转发 */
    public static final int SHARE_LIVE_MESSAGE = 6;

    /** 从上一个页面跳到上一个页面 公众号转发 */
    public static final int SHARE_WEB_PUBACCOUNT_MESSAGE = 7;

    /** 独立应用云端文件跳转转发标识 */
    public static final int SHARE_CLOUD_FILE = 2;

    /** 独立应用二维码跳转标识 */
    public static final int SHARE_QRCODE = 3;

    /** 会议 */
    public static final int SHARE_NET_MEETING = 4;

    /** 从上一个页面跳到下一个页面GroupItem.media */
    public static final int SHARE_FILE = 5;

    /** 从上一个页面跳到下一个页面网盘文档库 */
    public static final int SHARE_LIBRARY_FILE = 8;

    /** 转发消息 */
    public static final int SHARE_MESSAGE_CONTENT = 9;

    /** 转发名片 */
    public static final int SHARE_CARD = 10;


    /**
     * Set by showRecentView. onActivityResult passes request code 273 on to it. The changeFragment
     * parameter of the same name hides this field inside that method.
     */
    public ShareFragment fragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        // The layout must contain R.id.share_frame, because changeFragment replaces that
        // container.
        setContentView(R.layout.activity_im_share);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 避免开始界面弹出软键盘
        // Shows the picker right away. Every share path starts from a user tapping a target in it.
        showRecentView();
    }


    /**
     * Returns 0 when the intent, its extras or the key is missing. No switch case in onUserclick
     * matches 0, so such launches are treated as external share intents.
     */
    public int getShareMark() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            return getIntent().getExtras().getInt(SHARE_MARK, 0);
        }
        return 0;
    }


    /**
     * Keeps the new fragment in the field before the transaction, so later activity results can
     * reach it.
     */
    private void showRecentView() {
        fragment = new ShareFragment();
        changeFragment(fragment, fragment.getClass().getSimpleName());
    }

    /**
     * Sets the fragment to single-click mode with custom click handling and makes this activity
     * its listener before it is attached. The fragment is added to the back stack, so the first
     * picker already counts as one entry, and onKeyDown relies on this.
     */
    @Override
    public void changeFragment(UserFragment fragment, String tag) {
        fragment.setActivity(this);
        fragment.setSelect(false);
        fragment.setCustomClick(true);
        fragment.setUserSelectListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment is in share_frame. addToBackStack then lets the back
        // key return to it.
        transaction.replace(R.id.share_frame, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Always returns false because selection toggling is not used here. Taps go to onUserclick
     * instead.
     */
    @Override
    public boolean selectChange(IUser user, boolean selected) {
        return false;
    }

    /**
     * Returns false so no contact ever shows as already selected.
     */
    @Override
    public boolean isUserSelected(String id) {
        return false;
    }

    /**
     * Opens the contact selector for creating a new chat. The millisecond timestamp becomes a
     * one-off selector id that is registered with startSelectUser and also passed in the bundle
     * under "extra_selected_id", so both ends use the same value.
     */
    public void openSelectUserPage() {
        Bundle bundle = new Bundle();
        String selectId = String.valueOf(System.currentTimeMillis());
        startSelectUser(selectId);
        bundle.putString("nav_title", getString(R.string.im_create_chat));
        bundle.putInt("model", 1);
        bundle.putString("extra_selector_id", selectId);
        ArrayList<String> list = new ArrayList<String>();
        // The current user's info string is put in "extra_selected_list", so the selector opens
        // with the current user already in the selected list.
        String selfUserInfo = UserInfoManager.getInstance().getUserInfo().toString();
        list.add(selfUserInfo);
        bundle.putBoolean("extra_selected_del", false);
        bundle.putStringArrayList("extra_selected_list", list);
        DispatchManager.getInstance().dispatchEvent(DispatchAction.SELECT_CONTACTS, this, bundle, new IJumpCallBack() {

            @Override
            public void onJump(Intent intent) {
                // The selector result comes back under REQUEST_SELECT_USER and is handled by the
                // superclass before processUserSelect runs.
                startActivityForResult(intent, REQUEST_SELECT_USER);
            }

        });

    }

    /**
     * Handles the selector result. A null or empty list does nothing. One user becomes a
     * direct-chat target, and two or more users cause a new group to be created first.
     */
    @Override
    protected void processUserSelect(List<ISelectUser> selectUsers) {
        super.processUserSelect(selectUsers);

        if (selectUsers != null && selectUsers.size() > 0) {
            if (selectUsers.size() == 1) {
                // Copies id, avatar and name into a YYUser, so the single pick is not an
                // IGroupUser and its sends use type "chat".
                YYUser yyUser = new YYUser();
                yyUser.setUserId(selectUsers.get(0).getId());
                yyUser.setAvatar(selectUsers.get(0).getAvatar());
                yyUser.setName(selectUsers.get(0).getName());
                onUserclick(yyUser);
            } else {
                // Every selected id is invited, including the current user if the selector
                // returned it. Only the display name skips the current user.
                List<String> inviteList = new ArrayList<String>();
                for (ISelectUser u : selectUsers) {
                    inviteList.add(u.getId());
                }
                StringBuilder sb = new StringBuilder();
                int count = 0;
                for (ISelectUser user : selectUsers) {
                    // The check runs before each append, so at most five names are joined. With
                    // seven other users, the first five names appear, for example "A、B、C、D、E", and
                    // the rest are dropped.
                    if (count > 4) {// 最多展示五个
                        break;
                    }
                    // The current user is skipped without increasing count, so it never takes up
                    // one of the five name slots.
                    if (!user.getId().equals(YYIMSessionManager.getInstance().getUserId())) {// 不显示本人
                        // The name is read from the local user cache by id, not from the
                        // ISelectUser itself.
                        YYUser u = YYIMChatManager.getInstance().queryUser(user.getId());
                        if (count == 0) {
                            sb.append(u.getName());
                        } else {
                            sb.append("、").append(u.getName());
                        }
                        count++;
                    }
                }
                // Falls back to "群组" when no name was collected, for example when the current user
                // was the only one selected.
                final String name = TextUtils.isEmpty(sb.toString()) ? "群组" : sb.toString();
                // The group is created with an empty first argument and the full invite list. The
                // callback may run off the UI thread, so both outcomes post their work back with
                // runOnUiThread.
                YYIMChatManager.getInstance().createChatGroupAndInvite("", inviteList, new YYIMCallBack() {

                    @Override
                    public void onSuccess(final Object object) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                YYChatGroup chatGroup = new YYChatGroup();
                                // The callback's result object is cast to String and used as the
                                // new group id.
                                chatGroup.setChatGroupId((String) object);
                                chatGroup.setChatGroupName(name);
                                // Passing the new group to onUserclick runs the same mute check,
                                // mark switch and confirmation dialog as a group picked from the
                                // list.
                                onUserclick(chatGroup);
                                dismissProgressDialog();
                                // Both success and error dismiss the progress dialog and clear the
                                // superclass flag isShowDialog, so no creation attempt leaves them
                                // set.
                                isShowDialog = false;
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, final String errmsg) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Shows the server's error message as the toast text.
                                ToastUtil.showShort(getActivity(), errmsg);
                                dismissProgressDialog();
                                isShowDialog = false;
                            }
                        });
                    }
                });
            }

        }

    }


    /**
     * 显示转发对话框
     * 
     * @param user 转发的目标人
     * @param tip 转发提示
     * @param listener
     */
    private void showTextConfirmDialog(IUser user, CharSequence tip, CustomDialog.OnCustomDialogClickListener listener) {
        // Short form that always shows the tip line.
        showTextConfirmDialog(user, tip, true, listener);
    }

    /**
     * Builds a text-style share dialog showing the target user, the tip text and the
     * positive-button listener. The listener's remark argument becomes the note sent with the
     * forwarded content.
     */
    private void showTextConfirmDialog(IUser user, CharSequence tip, boolean showTip, CustomDialog.OnCustomDialogClickListener listener) {
        CustomDialog.ShareDialogBuild builder = new CustomDialog.ShareDialogBuild(getActivity());
        builder.setContent(tip).setPositiveButtonClickListener(listener).setUser(user).setShowTip(showTip);

        // The dialog is shown right away. Sending happens only in the listener, so dismissing the
        // dialog sends nothing.
        Dialog dialog = builder.createTextShare();
        dialog.show();
    }


    /**
     * 显示图片转发对话框
     * 
     * @param user
     * @param imageUrl
     */
    private void showImageConfirmDialog(IUser user, String imageUrl, CustomDialog.OnCustomDialogClickListener listener) {
        // Image-preview variant: imageUrl may be a remote URL or a local path, depending on the
        // caller.
        CustomDialog.ShareDialogBuild builder = new CustomDialog.ShareDialogBuild(getActivity());
        builder.setImageUrl(imageUrl).setPositiveButtonClickListener(listener).setUser(user);
        Dialog dialog = builder.createImageShare();
        dialog.show();
    }

    private void showVideoConfirmDialog(IUser user, String imageUrl, String videoUrl,
            CustomDialog.OnCustomDialogClickListener listener) {
        // Video-preview variant: imageUrl is the thumbnail and videoUrl is the full file.
        CustomDialog.ShareDialogBuild builder = new CustomDialog.ShareDialogBuild(getActivity());
        builder.setImageUrl(imageUrl).setVideoUrl(videoUrl).setPositiveButtonClickListener(listener).setUser(user);
        Dialog dialog = builder.createVideoShare();
        dialog.show();
    }

    /**
     * Runs its body through runOnUiThread so callers on any thread can use it. Empty or muted
     * targets are rejected before the mark switch picks a payload and a dialog.
     */
    @Override
    public void onUserclick(final IUser user) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 判断群组是否处于禁言状态
                if (user == null || TextUtils.isEmpty(user.getId())) {
                    // Ignores a null target or one with an empty id, since every send below needs
                    // user.getId().
                    return;
                }

                // 禁言项目组群组
                if (JUMPHelper.isTeamChatGroup(user.getId()) && ChatGroupHandler.getInstance().isBanned(user.getId())) {
                    // 提示组群已被禁言的提示
                    com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_muting_not_send));
                    // Team, department and scenario groups that ChatGroupHandler reports as banned
                    // each get the same muted toast, and nothing is shown or sent for them.
                    return;
                }
                // 禁言部门群组
                else if (JUMPHelper.isDealChatGroup(user.getId()) && ChatGroupHandler.getInstance().isBanned(user.getId())) {
                    // 提示组群已被禁言的提示
                    com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_muting_not_send));
                    return;
                }
                // 禁言情景讨论组
                else if (JUMPHelper.isSenceGroup(user.getId()) && ChatGroupHandler.getInstance().isBanned(user.getId())) {
                    // 提示组群已被禁言的提示
                    com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_muting_not_send));
                    return;
                }

                // A second chance to share with the same target stays open, because most cases
                // finish only inside the dialog's confirm listener.
                switch (getShareMark()) {
                    case SHARE_MESSAGE:
                        // Any of four payloads qualifies. They are checked in this order: combine
                        // message, one-by-one list, combine record list, single message. If none
                        // is present, nothing happens.
                        if (getMessageEntity() != null || getCombineEntity() != null || getOneByOneMessages() != null
                                || getCombineMessage() != null) {
                            if (getCombineMessage() != null) {
                                // The combined message's resource path is used as the image
                                // preview.
                                String resPath = getCombineMessage().getResPath();
                                showImageConfirmDialog(user, resPath, new CustomDialog.OnCustomDialogClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, String remark) {
                                        String type = "chat";
                                        if (user instanceof IGroupUser) {
                                            type = "groupchat";
                                        }
                                        // Forwards by the combined message's pid and id instead of
                                        // re-sending its contents.
                                        YYIMChatManager.getInstance().forwarCombineMessage(getCombineMessage().getPid(),
                                                getCombineMessage().getId(), user.getId(), type, remark);
                                        finish();
                                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                                    }
                                });
                            } else if (getOneByOneMessages() != null) {// 一条条转发
                                // The tip is the one-by-one format string filled with the message
                                // count, for example 3 when three messages are passed.
                                showTextConfirmDialog(user, String.format(getString(R.string.im_one_by_one_forword_tip), String
                                        .valueOf(getOneByOneMessages().size())), new CustomDialog.OnCustomDialogClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which, String remark) {
                                        String type = "chat";
                                        if (user instanceof IGroupUser) {
                                            type = "groupchat";
                                        }
                                        YYIMChatManager.getInstance().forwardMessages(user.getId(), type, remark, getOneByOneMessages());
                                        finish();
                                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                                        // After a one-by-one or combined-record forward, an
                                        // ImEvent(1, false) is posted on the default EventBus.
                                        EventBus.getDefault().post(new ImEvent(1, false));
                                    }
                                });
                            } else if (getCombineEntity() != null) {// 组合聊天记录
                                // The tip is the combine prefix followed by the record title from
                                // COMBINE_TITLE_MARK.
                                showTextConfirmDialog(user, getString(R.string.im_combine_forword_tip) + getCombineTitle(),
                                        new CustomDialog.OnCustomDialogClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which, String remark) {
                                                String type = "chat";
                                                if (user instanceof IGroupUser) {
                                                    type = "groupchat";
                                                }
                                                YYIMChatManager.getInstance().forwardCombineMessages(user.getId(), type, remark,
                                                        getCombineTitle(), getCombineContent(), getCombineEntity());
                                                finish();
                                                com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                                                EventBus.getDefault().post(new ImEvent(1, false));
                                            }
                                        });
                            } else {
                                // Single message: copies local file and thumbnail paths from the
                                // message onto its content, then sends it through the generic
                                // content flow. GIF extensions use the path from
                                // IMHelper.getGifLocalPath instead of res_local.
                                YYMessage msg = getMessageEntity();
                                YYMessageContent chat = msg.getChatContent();
                                if (JUMPHelper.isGif(chat.getFileExtension())) {// 表情使用 gif 的本地路径
                                    chat.setLocalFilePath(IMHelper.getGifLocalPath(getMessageEntity()));
                                } else {
                                    chat.setLocalFilePath(getMessageEntity().getRes_local());
                                }
                                chat.setLocalThumbPath(getMessageEntity().getRes_thumb_local());
                                processMessageContentUserClick(user, chat);
                            }
                        }
                        break;
                    case SHARE_LIVE_MESSAGE:
                        // Final so the dialog listener can capture it. The live entity is sent
                        // as-is as a business message.
                        final YYAppBusinessEntity live = getLiveEntity();
                        if (live != null) {
                            final String tip = getString(R.string.recent_share) + " " + live.getTitle();
                            showTextConfirmDialog(user, tip, new CustomDialog.OnCustomDialogClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, String remark) {
                                    String type = "chat";
                                    if (user instanceof IGroupUser) {
                                        type = "groupchat";
                                    }
                                    // The callback is null, so the invite-success toast and finish
                                    // happen without waiting for the send result.
                                    YYIMChatManager.getInstance().sendBussinessMessage(user.getId(), type, live, remark, null);
                                    com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_invite_success));
                                    finish();
                                }
                            });
                        }
                        break;
                    case SHARE_WEB_PUBACCOUNT_MESSAGE:
                        // The entity is read again inside the listener, and nothing is sent if it
                        // is missing there.
                        YYAppBusinessEntity web = getWebPubaccountEntity();
                        if (web != null) {
                            final String tip = getString(R.string.recent_share) + " " + web.getTitle();
                            showTextConfirmDialog(user, tip, new CustomDialog.OnCustomDialogClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, String remark) {
                                    YYAppBusinessEntity entity = getWebPubaccountEntity();
                                    if (entity != null) {
                                        String type = "chat";
                                        if (user instanceof IGroupUser) {
                                            type = "groupchat";
                                        }
                                        YYIMChatManager.getInstance().sendBussinessMessage(user.getId(), type, entity, remark, null);
                                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                                        finish();
                                    }

                                }
                            });
                        }
                        break;
                    case SHARE_FILE:
                        // The dialog text is built from MESSAGE_ENTITY_MARK's content, while the
                        // forward uses the attach id, name and size of FILE_ENTITY_MARK, so both
                        // extras are read on this path.
                        if (getMessageEntity() != null) {
                            showTextConfirmDialog(user, IMMessageUtil.genChatContent(getActivity(), getMessageEntity().getChatContent(),
                                    getFontSize()), new CustomDialog.OnCustomDialogClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which, String remark) {
                                            String type = "chat";
                                            if (user instanceof IGroupUser) {
                                                type = "groupchat";
                                            }
                                            YYIMChatManager.getInstance().forwardFile(user.getId(), type,
                                                    getFileEntity().getAttachId(), getFileEntity().getFileName(),
                                                    getFileEntity().getFileSize(), remark);
                                            finish();
                                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                                        }
                                    });
                        }
                        break;
                    case SHARE_MESSAGE_CONTENT:
                        // Goes straight to the generic content flow using MESSAGE_CONTENT_MARK.
                        processMessageContentUserClick(user, getMessageContent());
                        break;
                    // Cloud files skip the confirmation dialog. The activity finishes even when
                    // the list is null, but the success toast shows only when a list was present.
                    case SHARE_CLOUD_FILE:// 云文件转发
                        String chatId = user.getId();
                        if (getCloudFileEntity() != null) {
                            for (FileItem i : getCloudFileEntity()) {
                                // Directory entries are skipped, and each regular file is
                                // forwarded on its own with its cloud id and local File.
                                if (!i.isDir()) {
                                    File file = new File(i.getFilePath());
                                    String type = "chat";
                                    if (user instanceof IGroupUser) {
                                        type = "groupchat";
                                    }
                                    YYIMChatManager.getInstance().forwardCloudFile(chatId, type, i.getCloudFileId(), file);
                                }
                            }
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                        }
                        finish();
                        break;
                    // The QR image is previewed from its path and sent as an image. The path is
                    // checked again inside the listener.
                    case SHARE_QRCODE: {
                        if (!TextUtils.isEmpty(getQrcodePath())) {
                            showImageConfirmDialog(user, getQrcodePath(), new CustomDialog.OnCustomDialogClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, String remark) {
                                    String chatId = user.getId();
                                    if (!TextUtils.isEmpty(getQrcodePath())) {
                                        String type = "chat";
                                        if (user instanceof IGroupUser) {
                                            type = "groupchat";
                                        }
                                        YYIMChatManager.getInstance().sendImageMessage(chatId, new String[] { getQrcodePath() }, type,
                                                remark, false, null);
                                        finish();
                                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                                    }
                                }

                            });
                        }
                    }
                        break;
                    case SHARE_CARD:
                        // A contact card: picture, name and source id come from plain string
                        // extras, not from SHARE_MARK payload getters.
                        final String picUrl = getIntent().getStringExtra(EXTRA_IMG);
                        final String fromName = getIntent().getStringExtra(EXTRA_FROM_NAME);
                        final String fromId = getIntent().getStringExtra(EXTRA_FROM_ID);
                        String _tip = getString(R.string.recent_card) + fromName;
                        showTextConfirmDialog(user, _tip, new CustomDialog.OnCustomDialogClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, final int which, String remark) {
                                // The card is built only on confirm, with extend type
                                // "cardMessage" and the name used as both title and content.
                                YYAppBusinessEntity entity = new YYAppBusinessEntity();
                                entity.setTitle(fromName);
                                entity.setIcon(picUrl);
                                entity.setFrom_id(fromId);
                                entity.setExtend_type("cardMessage");
                                entity.setContent(fromName);
                                String chatid = user.getId();
                                String type = "chat";
                                if (user instanceof IGroupUser) {
                                    type = "groupchat";
                                }
                                // Unlike most cases, this one waits for the send result. Success
                                // toasts and finishes, while an error toasts the failure text plus
                                // the error string and keeps the activity open.
                                YYIMChatManager.getInstance().sendBussinessMessage(chatid, type, entity, remark, new YYIMCallBack() {

                                    @Override
                                    public void onSuccess(Object result) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                com.galnovex.chaoke.base.esn.util.ToastUtil.showShortToast(getActivity(), R.string.share_sucess);
                                                finish();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                    }

                                    @Override
                                    public void onError(int code, final String errorStr) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                com.galnovex.chaoke.base.esn.util.ToastUtil.showShortToast(getActivity(),
                                                        getString(R.string.share_fail_alert) + errorStr);
                                            }
                                        });

                                    }
                                });

                            }
                        });
                        break;
                    case SHARE_LIBRARY_FILE:
                        // Document-library file: the dialog shows only the file name, with showTip
                        // false.
                        final DownloadItem downloadItem = getLibraryFileEntity();
                        if (downloadItem != null) {
                            showTextConfirmDialog(user, downloadItem.getName(), false, new CustomDialog.OnCustomDialogClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which, String remark) {
                                    String type = user instanceof IGroupUser ? "groupchat" : "chat";
                                    // The presenter receives a view that implements only
                                    // onForwardFileResult. The activity finishes only when
                                    // ResultUtil.checkStatus accepts the code, so a failed forward
                                    // leaves it open.
                                    FileListPresenter presenter = new FileListPresenter(new FileListContract.IView() {

                                        @Override
                                        public void onForwardFileResult(int code, HttpException e) {
                                            // Uses the application context for the result check
                                            // and toast.
                                            Context context = ESNBaseApplication.getContext();
                                            if (ResultUtil.checkStatus(context, code)) {
                                                ToastUtil.showShort(context, R.string.im_forword_success);
                                                finish();
                                            }
                                        }

                                    });
                                    presenter.forwardFile(downloadItem, user.getId(), type);
                                }

                            });

                        }
                        break;
                    default:
                        // Handles launches from outside the app, based on the intent's action and
                        // MIME type.
                        Intent intent = getIntent();
                        String action = intent.getAction();
                        String type = intent.getType();
                        // ACTION_SEND needs a non-null type. Non-empty EXTRA_TEXT goes to text
                        // handling, and anything else is treated as a stream.
                        if (Intent.ACTION_SEND.equals(action) && type != null) {
                            if (!TextUtils.isEmpty(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                                handleSendText(user, intent);
                            } else {
                                handleSendStream(user, intent);
                            }
                        } else if (Intent.ACTION_VIEW.equals(action) && intent != null && intent.getData() != null
                                && intent.getData().getPath() != null) {
                            // 文件打开方式分享，扫描文件
                            handleUri(user, intent, intent.getData());
                        }
                        break;
                }
            }
        });

    }

    /**
     * Generic forward for one message content. It first sets from to 0 and fid to "" on the passed
     * object, then chooses an image, video or text dialog by content type. Every branch forwards
     * with a fresh IDMaker id.
     */
    private void processMessageContentUserClick(final IUser user, final YYMessageContent msg) {
        msg.setFrom(0);
        msg.setFid("");
        // The preview starts as the full file path for the attach id. Images and micro videos add
        // ".thumb.jpg", so attach path P becomes "P.thumb.jpg".
        String imageUrl = JUMPHelper.getFullFilePath(msg.getAttachId());
        if (msg.getType() == YYMessage.CONTENT_IMAGE || msg.getType() == YYMessage.CONTENT_MICROVIDEO) {
            imageUrl += ".thumb.jpg";
        }
        // Location previews replace that URL with a static-map URL built from
        // "longitude,latitude".
        if (msg.getType() == YYMessage.CONTENT_IMAGE || msg.getType() == YYMessage.CONTENT_LOCATION) {
            if (msg.getType() == YYMessage.CONTENT_LOCATION) {
                // This one "lon,lat" string serves as the marker, the map centre and the label
                // anchor.
                String url = msg.getLongitude() + "," + msg.getLatitude();
                // The label uses at most 16 address characters, so a 20-character address keeps
                // its first 16. A null or empty address is inserted unchanged.
                String address = msg.getAddress();
                // 地址超过 16 个字符时截取
                imageUrl = "http://restapi.amap.com/v3/staticmap?markers=mid,0xFF0000,A:" + url + "&location=" + url
                        + "&size=400*340&labels="
                        + (!TextUtils.isEmpty(address) && address.length() > 16 ? address.substring(0, 16) : address)
                        + ",1,1,14,0xFF0000,0xffffff:" + url + "&zoom=" + msg.getZoom() + "&key=" + ESNUrlConstants.AMAP_WEB_KEY;
            }
            // Image and location contents share the image dialog and the same forward call.
            showImageConfirmDialog(user, imageUrl, new CustomDialog.OnCustomDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, String remark) {
                    String type = "chat";
                    if (user instanceof IGroupUser) {
                        type = "groupchat";
                    }
                    // Each confirm makes a new message id, so forwarding the same content twice
                    // creates two separate messages.
                    YYIMChatManager.getInstance().forward(IDMaker.makeId(), user.getId(), type, remark, msg);
                    finish();
                    com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                }
            });
        } else if (msg.getType() == YYMessage.CONTENT_MICROVIDEO) {
            // Micro video: the ".thumb.jpg" URL is the preview image, and the plain full path is
            // the video.
            showVideoConfirmDialog(user, imageUrl, JUMPHelper.getFullFilePath(msg.getAttachId()),
                    new CustomDialog.OnCustomDialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, String remark) {
                            String type = "chat";
                            if (user instanceof IGroupUser) {
                                type = "groupchat";
                            }
                            YYIMChatManager.getInstance().forward(IDMaker.makeId(), user.getId(), type, remark, msg);
                            finish();
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                        }
                    });
        } else {
            // All other types show text built by IMMessageUtil.genChatContent at the list font
            // size.
            showTextConfirmDialog(user, IMMessageUtil.genChatContent(getActivity(), msg, getFontSize()),
                    new CustomDialog.OnCustomDialogClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which, String remark) {
                            String type = "chat";
                            if (user instanceof IGroupUser) {
                                type = "groupchat";
                            }
                            YYIMChatManager.getInstance().forward(IDMaker.makeId(), user.getId(), type, remark, msg);
                            finish();
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_forword_success));
                        }
                    });
        }

    }

    /**
     * Always false: no group members are treated as already present.
     */
    @Override
    public boolean isAlreadyExistsMembers(String groupId) {
        return false;
    }

    /**
     * Always false: select-all is not supported in this picker.
     */
    @Override
    public boolean selectAll(ArrayList<IUser> selecteds, boolean isSelectAll) {
        return false;
    }

    /**
     * Prefers the activity registered with ShareCustomClickManager, so dialogs and toasts attach
     * to it when it is set. Otherwise falls back to this activity.
     */
    private Activity getActivity() {
        if (ShareCustomClickManager.getInstance().getActivity() != null) {
            return ShareCustomClickManager.getInstance().getActivity();
        } else {
            return this;
        }
    }

    /**
     * Finishing a share also finishes the activity registered with ShareCustomClickManager, unless
     * that is this activity, and then finishes itself.
     */
    @Override
    public void finish() {
        if (ShareCustomClickManager.getInstance().getActivity() != null
                && !ShareCustomClickManager.getInstance().getActivity().equals(ShareActivity.this)) {
            ShareCustomClickManager.getInstance().getActivity().finish();
        }
        super.finish();
    }

    /**
     * 对话框内容的字体大小
     * 
     * @return int
     */
    private int getFontSize() {
        // getDimension returns pixels as a float, and the cast drops the fraction. For example,
        // 14.7 becomes 14.
        int fontSize = (int) context.getResources().getDimension(R.dimen.list_content);
        return fontSize;
    }

    /**
     * 获取直播标题
     * 
     * @return
     */
    public String getLiveName() {
        // Used by getTopbarTitle for the live-share title.
        return getIntent().getStringExtra(LIVE_NAME_MARK);
    }

    /**
     * 获取直播实体
     */
    public YYAppBusinessEntity getLiveEntity() {
        // This and the next five getters read through getExtras(), so they need the intent to
        // carry extras. They are reached only after SHARE_MARK was found in those extras.
        return (YYAppBusinessEntity) getIntent().getExtras().getSerializable(LIVE_ENTITY_MARK);
    }

    /**
     * 获取公众号图文消息实体
     */
    public YYAppBusinessEntity getWebPubaccountEntity() {
        return (YYAppBusinessEntity) getIntent().getExtras().getSerializable(WEB_PUBACCOUNT_MARK);
    }

    public YYChatGroupMedias.Media getFileEntity() {
        return (YYChatGroupMedias.Media) getIntent().getExtras().getSerializable(FILE_ENTITY_MARK);
    }

    public YYMessage getMessageEntity() {
        return (YYMessage) getIntent().getExtras().getSerializable(MESSAGE_ENTITY_MARK);
    }

    public YYMessageContent getMessageContent() {
        return (YYMessageContent) getIntent().getExtras().getSerializable(MESSAGE_CONTENT_MARK);
    }

    public DownloadItem getLibraryFileEntity() {
        return (DownloadItem) getIntent().getExtras().getSerializable(LIBRARY_FILE_ENTITY_MARK);
    }

    @SuppressWarnings("unchecked")
    public List<FileItem> getCloudFileEntity() {
        // Unchecked cast: the serialized value is expected to be a List of FileItem.
        return (List<FileItem>) getIntent().getExtras().getSerializable(CLOUD_FILE_ENTITY_MARK);
    }

    public String getQrcodePath() {
        // getStringExtra returns null when absent, and the QR case checks for empty before use.
        return getIntent().getStringExtra(QRCODE_MARK);
    }

    @SuppressWarnings("unchecked")
    public List<YYMessage> getCombineEntity() {
        // getSerializableExtra returns null when the key is absent, which is how the SHARE_MESSAGE
        // case tells the payload types apart.
        return (List<YYMessage>) getIntent().getSerializableExtra(COMBINE_ENTITY_MARK);
    }

    public YYCombineMessage getCombineMessage() {
        return (YYCombineMessage) getIntent().getSerializableExtra(COMBINE_MESSAGE_ENTITY_MARK);
    }

    public String getCombineTitle() {
        return getIntent().getStringExtra(COMBINE_TITLE_MARK);
    }

    public String getCombineContent() {
        return getIntent().getStringExtra(COMBINE_CONTENT_MARK);
    }

    /**
     * @return a list of messages
     */
    @SuppressWarnings("unchecked")
    public List<YYMessage> getOneByOneMessages() {
        // Messages sent one by one, each as its own forward. The list size appears in the
        // confirmation tip.
        return (List<YYMessage>) getIntent().getSerializableExtra(ONE_BY_ONE_MESSAGE_ENTITY_MARK);
    }

    /**
     * Returns null when NET_MEETING_MARK is absent, otherwise the casted member.
     */
    public YYVoipMember getNetMeeting() {
        if (getIntent().getSerializableExtra(NET_MEETING_MARK) == null) {
            return null;
        } else {
            return (YYVoipMember) getIntent().getSerializableExtra(NET_MEETING_MARK);
        }

    }

    /**
     * Without EXTRA_URL, a link inside the text is shared as a parsed link card. Otherwise a
     * stream is tried, then plain text. With EXTRA_URL, the extras are sent as a "schemeMessage"
     * card.
     */
    private void handleSendText(final IUser user, Intent intent) {
        String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String shareUrl = intent.getStringExtra(EXTRA_URL);
        if (StringUtil.isEmptyOrNull(shareUrl)) {
            // Only the first match of the returned matcher is used.
            Matcher matcher = Util.isContaintUrl(shareText);
            if (matcher.find()) { // 判断是否有url
                // 分享超链
                final String url = shareText.subSequence(matcher.start(), matcher.end()).toString();

                // 取出分享内容中的url，其它内容作为分享的title或内容
                shareText = shareText.substring(0, matcher.start());
                // When nothing comes before the link, EXTRA_SUBJECT becomes the title.
                if (TextUtils.isEmpty(shareText)) { // 如果没有附加文本内容，就使用邮件的subject
                    shareText = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                }

                if (!TextUtils.isEmpty(url)) {
                    // The link path returns here, so the stream and plain-text checks below do not
                    // run.
                    processAndSendShareUrl(user, url, shareText);
                    return;
                }
            }

            // 检测是否为文件
            if (intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                // Text without a link but with an EXTRA_STREAM is handled as a file or image.
                handleSendStream(user, intent);
                return;
            }

            // Final copy so the listener can capture the text after shareText was reassigned.
            final String _shareText = shareText;
            showTextConfirmDialog(user, _shareText, new CustomDialog.OnCustomDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, String remark) {
                    // Empty text sends nothing, but the chat still opens and the activity still
                    // finishes.
                    if (!TextUtils.isEmpty(_shareText)) {
                        sendMessage(user, _shareText, YYMessage.CONTENT_TEXT, remark);
                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                    }
                    // Opens the target chat before finishing, so the user lands in the
                    // conversation.
                    startChatActivity(user);
                    finish();
                }
            });
        } else {

            // A caller that supplies EXTRA_URL also passes image, title and source fields as plain
            // extras.
            String imgUrl = intent.getStringExtra(EXTRA_IMG);
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            String from_id = intent.getStringExtra(EXTRA_FROM_ID);
            // A fixed source type of "-10001" is used for this path.
            String from_type = "-10001";
            String from_name = intent.getStringExtra(EXTRA_FROM_NAME);
            processSharUrl(user, shareText, shareUrl, title, imgUrl, from_name, from_id, from_type);
        }
    }

    /**
     * Confirms and sends an externally supplied link as a "schemeMessage" business card. The
     * dialog shows the share prefix followed by the text.
     */
    private void processSharUrl(final IUser user, final String shareText, final String url, final String title,
            final String imageUrl, final String from_name, final String from_id, final String from_type) {
        showTextConfirmDialog(user, getString(R.string.recent_share) + " " + shareText, new CustomDialog.OnCustomDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, String remark) {
                // The send passes a null callback, so the progress dialog is dismissed right after
                // the call returns, not when the send completes.
                showProgressDialog("");
                String extendType = "schemeMessage";
                sendBusinessShareMessage(user, url, title, shareText, imageUrl, remark, extendType, from_name, from_id, from_type);
                dismissProgressDialog();
                startChatActivity(user);
                com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                finish();
            }
        });

    }

    /**
     * Fetches the link's metadata on CommonThreadPoolExecutor while a progress dialog is up, then
     * shows the confirmation on the UI thread using the parsed fields.
     */
    private void processAndSendShareUrl(final IUser user, final String _shareUrl, final String _shareText) {

        showProgressDialog("");
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // A null result or empty fields keep the fallbacks below.
                final UrlDocmentParseUtils.ShareModle parse = UrlDocmentParseUtils.parse(_shareUrl);
                // Title order: parsed title, else the caller's text. Content order: parsed
                // content, else the chosen title. Image: parsed URL, else "".
                String title = _shareText;
                String content;
                String imgUrl = "";
                if (parse != null && !TextUtils.isEmpty(parse.getTitle())) {
                    title = parse.getTitle();
                }
                if (parse != null && !TextUtils.isEmpty(parse.getContent())) {
                    content = parse.getContent();
                } else {
                    content = title;
                }
                if (parse != null && !TextUtils.isEmpty(parse.getImgUrl())) {
                    imgUrl = parse.getImgUrl();
                }

                // Final copies are needed for capture by the UI-thread runnable and its listener.
                final String url = _shareUrl;
                final String _title = title;
                final String _content = content;
                final String _imgUrl = imgUrl;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The progress dialog is closed before the confirmation shows, so only one
                        // dialog is visible.
                        dismissProgressDialog();
                        showTextConfirmDialog(user, getString(R.string.recent_share) + " " + _title,
                                new CustomDialog.OnCustomDialogClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which, String remark) {
                                String extendType = "shareMessage";
                                // Links parsed from text are sent as "shareMessage" with from_name
                                // "", from_id "0" and from_type "0".
                                sendBusinessShareMessage(user, url, _title, _content, _imgUrl, remark, extendType, "", "0", "0");
                                dismissProgressDialog();
                                startChatActivity(user);
                                com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 发送外链消息，from_id 为名片来源，from_type 为 from_id 的类型
     */
    private void sendBusinessShareMessage(IUser user, String _shateUrl, String title, String content, String imgUrl, String remark,
            String _extendType, String from_name, String from_id, String from_type) {
        // Builds and sends a YYAppBusinessEntity link card. The current user's qz id and muser id
        // are stamped on it as strings, and no send callback is used.
        boolean isGroup = false;
        if (user instanceof IGroupUser) {
            isGroup = true;
        }
        YYAppBusinessEntity entity = new YYAppBusinessEntity();
        entity.setExtend_type(_extendType);
        entity.setFrom_name(from_name);
        // Concatenating with "" turns the qz id into its string form.
        entity.setQz_id("" + UserInfoManager.getInstance().getQzId());
        entity.setUrl(_shateUrl);
        entity.setIcon(imgUrl);
        entity.setTitle(title);
        entity.setContent(content);
        entity.setFrom_id(from_id);
        entity.setFrom_type(from_type);
        entity.setUserid(String.valueOf(UserInfoManager.getInstance().getMuserId()));
        YYIMChatManager.getInstance().sendBussinessMessage(user.getId(), isGroup ? "groupchat" : "chat", entity, remark,
                null);
    }

    /**
     * EXTRA_STREAM may be missing. A null Uri makes handleUri fall back to sharing EXTRA_TEXT.
     */
    private void handleSendStream(IUser user, Intent intent) {
        Uri fileUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        handleUri(user, intent, fileUri);
    }

    /**
     * Resolves a shared Uri to a local path and offers it as an image or a file. Paths inside this
     * app's data directory are cleared, so they are never sent.
     */
    private void handleUri(final IUser user, final Intent intent, Uri fileUri) {
        if (fileUri != null) {
            String filePath = null;
            try {
                // If resolving throws SecurityException, a share-failed toast is shown and nothing
                // else happens.
                filePath = FileUtils.getFilePath(context, fileUri);
            } catch (SecurityException e) {
                e.printStackTrace();
                com.galnovex.chaoke.base.esn.util.ToastUtil.showShortToast(getActivity(), R.string.share_fail);
                return;
            }
            if (isAppPrivateFile(filePath)) {
                // A cleared path counts as a non-image file with no path. The dialog still opens,
                // but confirm sends nothing.
                filePath = null;
            }
            final String path = filePath;
            // 检测是否为图片
            boolean isImage = FileUtil.isImage(path != null ? path.toLowerCase() : "");
            if (isImage) { // 图片
                showImageConfirmDialog(user, path, new CustomDialog.OnCustomDialogClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, String remark) {
                        if (!TextUtils.isEmpty(path)) {
                            // The image is sent from the local path. Confirming with an empty path
                            // only opens the chat and finishes.
                            sendMessage(user, path, YYMessage.CONTENT_IMAGE, remark);
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                        }
                        startChatActivity(user);
                        finish();
                    }
                });
            } else { // 文件
                // The tip is the file label followed by the file name taken from the path.
                String tip = getString(R.string.im_files2) + FileUtils.getFileName(path);
                showTextConfirmDialog(user, tip, new CustomDialog.OnCustomDialogClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which, String remark) {
                        if (!TextUtils.isEmpty(path)) {
                            // The file is sent from its local path as CONTENT_FILE.
                            sendMessage(user, path, YYMessage.CONTENT_FILE, remark);
                            com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                        }
                        startChatActivity(user);
                        finish();
                    }
                });
            }
        } else {
            // 没有 uri 时按文本分享
            final String shareText = intent.getStringExtra(Intent.EXTRA_TEXT);
            // No Uri: EXTRA_TEXT is offered as text. A null text sends nothing, but the chat still
            // opens.
            showTextConfirmDialog(user, shareText, new CustomDialog.OnCustomDialogClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which, String remark) {
                    if (shareText != null) {
                        sendMessage(user, shareText, YYMessage.CONTENT_TEXT, remark);
                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(context, getString(R.string.im_share_success));
                    }
                    startChatActivity(user);
                    finish();
                }
            });

        }
    }

    /**
     * Sends several streams as files with no dialog and an empty remark. Only "file" scheme Uris
     * outside the app's data directory are sent, and others are skipped.
     */
    private void handleSendMultiple(IUser user, Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (Uri fileUri : imageUris) {
                if (SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme()) && !isAppPrivateFile(fileUri.getPath())) {
                    sendMessage(user, fileUri.getPath(), YYMessage.CONTENT_FILE, "");
                }
            }
        }
    }

    /**
     * 判断路径是否位于本应用的私有数据目录内
     */
    private boolean isAppPrivateFile(String path) {
        // A null path is not treated as private. handleUri then takes the non-image branch with no
        // path.
        if (path == null) {
            return false;
        }
        try {
            // Canonical paths resolve symlinks and "..", so "<dataDir>/x/../files/a" is recognised
            // as inside dataDir.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator means a sibling directory whose name only starts with the data
            // directory's name, such as dataDir + "X", does not count as inside.
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, it counts as private and is not shared.
            return true;
        }
    }

    /**
     * type 为 4 发送文件，8 发送图片，其余按文本发送
     */
    private void sendMessage(IUser user, String filePath, int type, String remark) {
        // Picks the send call by type: CONTENT_FILE sends a file, CONTENT_IMAGE sends an image,
        // and any other value sends filePath as message text.
        boolean isGroup = user instanceof IGroupUser;
        if (type == YYMessage.CONTENT_FILE) {
            YYIMChatManager.getInstance().sendFileMessage(user.getId(), filePath, isGroup ? "groupchat" : "chat", remark,
                    null);
        } else if (type == YYMessage.CONTENT_IMAGE) {
            // Sends a one-element image array with the boolean argument true, unlike the QR path,
            // which passes false.
            YYIMChatManager.getInstance().sendImageMessage(user.getId(), new String[] { filePath }, isGroup ? "groupchat"
                    : "chat", remark, true, null);
        } else {
            YYIMChatManager.getInstance().sendTextMessage(user.getId(), filePath, isGroup ? "groupchat" : "chat", "",
                    remark, null);
        }
    }

    @Override
    protected Object getTopbarTitle() {
        // The title is the live name ("" when empty) for live shares, the card string id for
        // cards, and the forward string id otherwise. The return type is Object, so it can be a
        // String or a boxed resource id.
        return getShareMark() == SHARE_LIVE_MESSAGE ? (TextUtils.isEmpty(getLiveName()) ? "" : getLiveName())
                : (getShareMark() == SHARE_CARD ? Integer.valueOf(R.string.share_card) : Integer.valueOf(R.string.forward));
    }

    /**
     * The only scheme handleSendMultiple accepts.
     */
    private static final String SCHEME_FILE = "file";

    private void startChatActivity(IUser user) {
        // The chat opens with the target id and a "groupchat" or "chat" type that matches the type
        // used for the send.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("EXTRA_CHAT_GROUP_ID", user.getId());
        if (user instanceof IGroupUser) {
            intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "groupchat");
        } else {
            intent.putExtra("EXTRA_CHAT_GROUP_TYPE", "chat");
        }
        // CLEAR_TOP reuses a ChatActivity already in the task and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Back presses without repeats are always consumed. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean status = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The first picker is itself a back-stack entry, so popping only when more than one
            // remains keeps share_frame from being left empty. At one entry, back finishes the
            // activity.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        } else {
            status = super.onKeyDown(keyCode, event);
        }
        return status;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, including REQUEST_SELECT_USER, are handled only by the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        // 请求码 273 的结果转交给 fragment 处理
        if (requestCode == 273 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
