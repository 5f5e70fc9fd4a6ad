/*
 * Base for chat message rows: subclasses build and bind the row view, and this class supplies the
 * long-press options dialog and the actions behind each option. Which options appear depends on
 * the message and on the overridable canChangeToTask, canCopy and canReply methods plus the
 * canShare and canCollect fields. Each action goes to the chat manager, the provider handler, the
 * share screen or the adapter listener. The listener may be null, so uses check it first. When the
 * listener reports multi-select mode, the dialog is not built and onInterceptChildTouchEvent
 * toggles selection instead.
 */
package com.galnovex.sns.im.adapter.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.listener.AntiDialogFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.vo.BaseRespBean;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.ShareActivity;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.message.MessageHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.YYIMUIProviderHandler;
import com.galnovex.sns.im.util.CommonThreadPoolExecutor;
import com.galnovex.sns.im.util.IMHelper;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.ToastUtil;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 消息布局基类
 *
 */
public abstract class BaseMessageRow {
    /**
     * Also used as an Activity by the forward, save and collect actions, which cast it, so rows
     * that show those options need an Activity context.
     */
    protected Context context;
    /**
     * May be null; when null the row behaves as if multi-select mode is off and has no presenter,
     * so reply, ban checks and group-owner revoke are skipped.
     */
    protected final ChatAdapterOpertionListener chatAdapterOpertionListener;
    /**
     * Revoke window for one's own messages in milliseconds: 60 * 60 * 1000 = 3,600,000, that is
     * one hour after the message date.
     */
    public static final int REVOKE_TIME_LIMIT = 60 * 60 * 1000;
    /**
     * Enables forward, the multi-select option and tap-to-select; false until setCanShare is
     * called.
     */
    protected boolean canShare = false;
    /**
     * Shows the collect option; true by default, so collect is offered unless a subclass clears
     * it.
     */
    protected boolean canCollect = true;

    public BaseMessageRow(Context context, ChatAdapterOpertionListener listener) {
        this.context = context;
        this.chatAdapterOpertionListener = listener;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Creates or reuses the row view for the adapter.
     */
    abstract public View getView(View convertView, ViewGroup parent);

    /**
     * Fills the row view with the given message.
     */
    abstract public View bindView(View convertView, YYMessage chat);

    abstract public int getRowType();

    /**
     * Sets the row flag and the view holder flag together so both agree on whether sharing and
     * batch selection are allowed.
     */
    public void setCanShare(boolean canShare, BaseRowViewHolder rowViewHolder) {
        this.canShare = canShare;
        rowViewHolder.canShare = canShare;
    }

    /**
     * Defaults to false, so subclasses must override to offer convert-to-task.
     */
    public boolean canChangeToTask() {
        return false;
    }

    /**
     * Defaults to false; when true the copy option copies the message text to the clipboard.
     */
    public boolean canCopy() {
        return false;
    }

    /**
     * Defaults to false; reply is also hidden while the chat is banned.
     */
    public boolean canReply() {
        return false;
    }

    /**
     * In multi-select mode a tap with change set flips this message's selection, skipping combined
     * messages and rows that cannot share. Returns true when there is no listener or multi-select
     * is off, and false while multi-select is on.
     */
    public boolean onInterceptChildTouchEvent(YYMessage message, boolean change) {
        if (chatAdapterOpertionListener != null && canShare && change && !message.getType().equals(YYMessage.CONTENT_COMBINED)) {
            chatAdapterOpertionListener.onMoreSelected(message, !chatAdapterOpertionListener.isMoreSelected(message));
        }
        return chatAdapterOpertionListener == null ? true : !chatAdapterOpertionListener.isShowMoreOp();
    }

    public boolean isBindCommonView() {
        return true;
    }

    /**
     * 长按消息 操作
     *
     * @param message 消息
     */
    protected void showOpMessageDialog(final YYMessage message) {
        // The dialog is only built outside multi-select mode; while selecting, long press does
        // nothing here.
        if (chatAdapterOpertionListener == null || !chatAdapterOpertionListener.isShowMoreOp()) {
            final Dialog dialog = new Dialog(context, R.style.DialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.message_more_op, null);
            dialog.setContentView(view);
            //删除消息操作
            View deleteIcon = view.findViewById(R.id.delete);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YYIMChatManager.getInstance().deleteSingleChatById(message.getPid());
                    dialog.dismiss();
                }
            });
            deleteIcon.setVisibility(View.GONE);

            //转成任务
            boolean showDialog=false;//对话框否显示
            View taskIcon = view.findViewById(R.id.change_to_task);

            // Public-account chats never offer convert-to-task even when the row supports it.
            if (canChangeToTask() && !message.getChat_type().equals("pubaccountchat")) {
                taskIcon.setVisibility(View.VISIBLE);
                taskIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        opentaskPage(message);
                    }
                });
                showDialog=true;
            } else {
                taskIcon.setVisibility(View.GONE);
            }
            //转发消息 通过打开一个选择器页面以选则批量发送给好友
            View forwardIcon = view.findViewById(R.id.forward);

            if (canShare) {

                forwardIcon.setVisibility(View.VISIBLE);
                forwardIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, ShareActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MESSAGE_ENTITY_MARK", message);
                        bundle.putInt("SHARE_MARK", 1);
                        intent.putExtras(bundle);
                        ((Activity) context).startActivityForResult(intent, 4);
                    }
                });
                showDialog=true;
            } else {
                forwardIcon.setVisibility(View.GONE);
            }
            //保存文件
            View saveIcon = view.findViewById(R.id.save);
            // Save is offered only for micro-video messages whose res_local file exists on disk.
            if (message.getType().equals(YYMessage.CONTENT_MICROVIDEO)
                    && FileUtils.isFileExist(message.getRes_local())) {
                saveIcon.setVisibility(View.VISIBLE);
                saveIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copying runs on the pool thread so file I/O stays off the UI thread; UI
                        // work is posted back with runOnUiThread.
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                String path = YMStorageUtil.getExternalImagePath();
                                String tempPath = "";
                                // Picks the source file: original local path first, then
                                // res_local, then the thumbnail path if both are empty; nothing
                                // happens if all three are empty.
                                if (!TextUtils.isEmpty(message.getRes_original_local())) {
                                    tempPath = message.getRes_original_local();
                                } else {
                                    tempPath = message.getRes_local();
                                }
                                if (TextUtils.isEmpty(tempPath)) {
                                    tempPath = message.getRes_thumb_local();
                                }
                                if (!TextUtils.isEmpty(tempPath)) {

                                    // The copy keeps the source file name inside the external
                                    // image directory, e.g. a source named v.mp4 ends up as that
                                    // directory plus separator plus v.mp4. If the directory check
                                    // or the copy fails, the dialog stays open and no toast is
                                    // shown.
                                    if (YMStorageUtil.checkDirPath(path)) {
                                        File file = new File(tempPath);
                                        final String newpath = path + File.separator + file.getName();
                                        if (FileUtils.copyFile(tempPath, newpath)) {
                                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                    ToastUtil.showShort(getContext(), getContext().getString(R.string.im_video_save_path) + newpath);
                                                    //发送广播后 媒体库 可将其刷新
                                                    getContext().sendBroadcast(
                                                            new Intent(
                                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                                    Uri.parse("file://" + newpath)));
                                                }
                                            });

                                        }
                                    }
                                }

                            }
                        });

                    }
                });
            } else {
                saveIcon.setVisibility(View.GONE);
            }
            //复制
            View copyIcon = view.findViewById(R.id.copy);
            if (canCopy()) {
                copyIcon.setVisibility(View.VISIBLE);
                copyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        IMHelper.copy(message.getChatContent().getMessage(), context);
                        ToastUtil.showShort(context, context.getString(R.string.im_copy_clip_sucess));

                    }
                });
                showDialog=true;
            } else {
                copyIcon.setVisibility(View.GONE);
            }
            //回复
            View replyIcon = view.findViewById(R.id.ll_reply);
            if (canReply() && !isBanned()) {
                replyIcon.setVisibility(View.VISIBLE);
                replyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (chatAdapterOpertionListener != null) {

                            chatAdapterOpertionListener.onReply(message);
                        }
                    }
                });
                showDialog=true;
            } else {
                replyIcon.setVisibility(View.GONE);
            }
            //撤回
            final View revoke = view.findViewById(R.id.revoke);
            // Own-message revoke needs all four: sent within the last hour, direction is send, not
            // a public-account chat, and status other than 1.
            if (System.currentTimeMillis() - message.getDate() <= REVOKE_TIME_LIMIT
                    && message.getDirection().intValue() == YYMessage.DIRECTION_SEND
                    && !message.getChat_type().equals("pubaccountchat")
                    && message.getStatus().intValue() != 1) {

                revoke.setVisibility(View.VISIBLE);
                revoke.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        DialogUtil.showCustomDialog(getContext(), ESNBaseApplication.getContext().getString(R.string.revoke),
                                ESNBaseApplication.getContext().getString(R.string.revoke_self_alert), new AntiDialogFastClickListener() {
                                    @Override
                                    protected void onValidClick(DialogInterface dialog, int which) {
                                        // Revokes as the current session user after the user
                                        // confirms the alert.
                                        revokeMessage(message, YYIMSessionManager.getInstance().getUserId());
                                    }
                                }, true);
                    }
                });
                showDialog=true;
            } else {
                // When own-message revoke does not apply, a group owner can still revoke any group
                // message, including others' messages and ones older than an hour.
                revoke.setVisibility(View.GONE);
                //如果是群主的话
                if (chatAdapterOpertionListener != null
                        && chatAdapterOpertionListener.getChatPresenter() != null
                        && message.getChat_type().equals("groupchat")) {
                    // The owner check runs on the pool thread and the view changes are posted to
                    // the main handler. The option appears only after that returns, and this path
                    // does not set showDialog.
                    CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (chatAdapterOpertionListener.getChatPresenter().isGroupOwner()) {
                                ESNBaseApplication.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        revoke.setVisibility(View.VISIBLE);
                                        revoke.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                // Both branches revoke as the current session user.
                                                // They differ only in the alert text.
                                                if (message.getDirection().intValue() == YYMessage.DIRECTION_SEND) {
                                                    //撤销自己的消息
                                                    DialogUtil.showCustomDialog(getContext(), ESNBaseApplication.getContext().getString(R.string.revoke),
                                                            ESNBaseApplication.getContext().getString(R.string.revoke_self_alert), new AntiDialogFastClickListener() {
                                                                @Override
                                                                protected void onValidClick(DialogInterface dialog, int which) {
                                                                    revokeMessage(message, YYIMSessionManager.getInstance().getUserId());

                                                                }
                                                            }, true);
                                                } else {
                                                    DialogUtil.showCustomDialog(getContext(), ESNBaseApplication.getContext().getString(R.string.revoke),
                                                            ESNBaseApplication.getContext().getString(R.string.revoke_alert), new AntiDialogFastClickListener() {
                                                                @Override
                                                                protected void onValidClick(DialogInterface dialog, int which) {
                                                                    revokeMessage(message, YYIMSessionManager.getInstance().getUserId());

                                                                }
                                                            }, true);
                                                }
                                            }
                                        });

                                    }
                                });
                            }
                        }
                    });

                }
            }
            //收藏
            View collect = view.findViewById(R.id.collect);
            // Collect sends a favorite with a type and extra content from the provider. The target
            // id is the conversation id for group and public-account chats and the sender id
            // otherwise, parsed with safeParseInt.
            if (canCollect) {
                collect.setVisibility(View.VISIBLE);
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        int type = YYIMUIProviderHandler.getInstance().getEsnApieProvider().getFavoriteType(message);
                        String content = YYIMUIProviderHandler.getInstance().getEsnApieProvider().genMessageExtra(message);
                        int oppoId = 0;
                        if (message.getChat_type().equals("groupchat")) {
                            oppoId = JUMPHelper.safeParseInt(message.getOppoId());
                        } else if (message.getChat_type().equals("pubaccountchat")) {
                            oppoId = JUMPHelper.safeParseInt(message.getOppoId());
                        } else {
                            oppoId = JUMPHelper.safeParseInt(message.getFromId());
                        }
                        YYIMUIProviderHandler.getInstance().getEsnApieProvider().addFavorite(oppoId, message.buildKeyInfo(), 170, message.getPid(), type, content, new YYIMSimpleCallBack<BaseRespBean>() {
                            @Override
                            public void onSuccess(BaseRespBean respBean) {
                                super.onSuccess(respBean);
                                ((Activity) getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        com.galnovex.chaoke.base.esn.util.ToastUtil.showToast(getContext(), context.getString(R.string.collect_success), Gravity.CENTER, 0, 0);
                                    }
                                });
                            }
                        });

                    }
                });
                showDialog=true;
            } else {
                collect.setVisibility(View.GONE);
            }
            //多选
            View moreIcon = view.findViewById(R.id.more);
            // Shown only when sharing is allowed; it does not set showDialog by itself.
            moreIcon.setVisibility(canShare ? View.VISIBLE : View.GONE);
            moreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    //打开选择框
                    if (chatAdapterOpertionListener != null && canShare) {
                        // Enters multi-select mode and preselects this message, except combined
                        // messages, which are never selected.
                        chatAdapterOpertionListener.startMoreOp();
                        if (!message.getType().equals(YYMessage.CONTENT_COMBINED)) {

                            chatAdapterOpertionListener.onMoreSelected(message, true);
                        }
                    }
                }
            });
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Dialog width is 70% of the screen width, e.g. 0.7 * 1080 = 756 pixels.
            lp.width = (int) (0.7 * DensityUtils.getScreenWidth(context)); //宽度
            dialog.setCanceledOnTouchOutside(true);
            if(showDialog){
                dialog.show();
            }


        }
    }

    /**
     * 撤销消息
     *
     * @param message
     * @param userId
     */
    private void revokeMessage(YYMessage message, String userId) {
        // The peer is the recipient for messages this user sent and the sender for received ones.
        String oppoId = message.getDirection().intValue() == YYMessage.DIRECTION_SEND ? message.getToId() : message.getFromId();
        YYIMChatManager.getInstance().revokeMessage(oppoId, message.getChat_type(), message.getPid(), userId, null);
    }

    protected boolean isBanned() {
        // True only when both the listener and its presenter exist and the presenter reports the
        // chat as banned.
        return chatAdapterOpertionListener != null
                && chatAdapterOpertionListener.getChatPresenter() != null
                && chatAdapterOpertionListener.getChatPresenter().isBanned();
    }

    /**
     * Cuts content to at most limit characters, e.g. a 1000-character text with limit 400 keeps
     * its first 400; a limit of zero or less returns it whole. Content must not be null.
     */
    private String getLimitContent(String content, int limit) {
        if (limit > 0) {
            return content.substring(0, Math.min(content.length(), limit));
        }
        return content;
    }

    /**
     * 用自己的任务创建页面
     *
     * @param message
     */
    protected void opentaskPage(final YYMessage message) {
        //获取转任务页面地址
        MessageHandler.getInstance().getEsnChangeToTaskUrl(String.valueOf(UserInfoManager.getInstance().getMuserId()),
                String.valueOf(UserInfoManager.getInstance().getQzId()), UserInfoManager.getInstance().getAccessToken(), new YYIMCallBack<String>() {

                    @Override
                    public void onSuccess(String result) {
                        String content = "";
                        try {
                            // The text is cut to 400 characters before URL-encoding, so the
                            // encoded taskTitle can be longer than 400. If UTF-8 encoding fails,
                            // no page is opened.
                            content = URLEncoder.encode(getLimitContent(message.getChatContent().getMessage(), 400), "UTF-8");
                            // The apply id is derived from the peer: the recipient for sent
                            // messages, the sender for received ones.
                            String applyId = JUMPHelper.getSgroupApplyId(message.getDirection().equals(YYMessage.DIRECTION_SEND) ? message.getToId() : message.getFromId());
                            String url = getTaskUrl(result, applyId, content);
                            // Opens the task page built from the returned base URL; progress and
                            // errors from the lookup are ignored, so a failed lookup shows
                            // nothing.
                            YYIMUIProviderHandler.getInstance().getEsnPageProvider().viewEsnWebPage(getContext(), url, -1, -1);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }

                    @Override
                    public void onProgress(int progress, String extra) {

                    }

                    @Override
                    public void onError(int errorCode, String msg) {

                    }
                });


    }

    private String getTaskUrl(String url, String applyId, String content) {
        // Uses "&" when url already has "?" past its first char, otherwise "?". For example,
        // "h/t?a=1" gets "&applyId=%s&taskTitle=%s", formatted, appended.
        return url + String.format((url.indexOf("?") > 0 ? "&" : "?") + "applyId=%s&taskTitle=%s",
                applyId, content);
    }

    /**
     * True when the peer id starts with "group" or "sgroup"; the peer is the sender for received
     * messages and the recipient otherwise. Both prefixes are checked because "sgroup" does not
     * start with "group".
     */
    protected boolean isBlockTouchEvent(YYMessage message) {
        String toId = message.getDirection().equals(YYMessage.DIRECTION_RECEIVE) ? message.getFromId() : message.getToId();
        return toId.startsWith("group")
                || toId.startsWith("sgroup");
    }

    /**
     * 获取占位符
     */
    public static String getNavTag(String pid) {
        // Builds a tag from the message pid, e.g. pid "abc" gives "nav_abc".
        return "nav_" + pid;
    }
}
