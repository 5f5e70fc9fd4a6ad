/*
 * Binds an audio/video call record into a chat row and lets a tap start a new call with the same
 * peer. bindView sets the unread mark from the specific status, the text from the record type and
 * operator, and the icon from direction and conference mode. A permitted tap writes status 300 and
 * calls createVoip, which asks YYIMVoipManage for a meeting and handles the result on the UI
 * thread of the hosting BaseActivity.
 */
package com.galnovex.sns.im.adapter.chat.voip;

import android.content.Context;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.voip.YYIMVoipManage;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.content.YYVoipNotifyContent;
import com.galnovex.sns.im.entity.voip.YYVoipMember;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 音视频消息
 */

public abstract class VoipMessageRow extends BaseMessageRow {

    public VoipMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    @Override
    public View bindView(View convertView, final YYMessage yyMessage) {
        Object tag = convertView.getTag();
        // Rows whose tag is not a VoipMessageViewHolder are returned unbound.
        if (tag instanceof VoipMessageViewHolder) {
            VoipMessageViewHolder holder = (VoipMessageViewHolder) tag;
            YYVoipNotifyContent message = yyMessage.getChatContent().getYyVoipNotifyContent();
            //收到未读
            if (yyMessage.getDirection() == YYMessage.DIRECTION_RECEIVE
                    && yyMessage.getSpecific_status() == 0) {
                // The mark shows only for a received message whose specific status is still 0; the
                // click handler below writes 300, which no longer meets this condition.
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.GONE);
            }
            // Only the exact mode "voice" counts as audio; any other mode is handled as video, and
            // the click below passes !isAudio as the video flag.
            final boolean isAudio = message.getContent().getConferenceMode().equals("voice");
            //提示文字
            if (message.getContent().getType().equals("end")) {
                holder.voipMsg.setText(String.format("聊天时长%s", TimeUtil.getMinAndSec(message.getContent().getTalktime())));
            } else if (message.getContent().getType().equals("refuse")) {
                // The operator is compared with the signed-in user id: a match gives the
                // self-cancel text, while a null or different operator gives the other-party text.
                if (message.getContent().getOperator() != null && message.getContent().getOperator().equals(YYIMSessionManager.getInstance().getUserId())) {
                    holder.voipMsg.setText("已取消");
                } else {
                    holder.voipMsg.setText("对方已取消");
                }
            }else{
                // Any type other than "end" or "refuse" goes through the same operator check as
                // "refuse".
                if (message.getContent().getOperator() != null && message.getContent().getOperator().equals(YYIMSessionManager.getInstance().getUserId())) {
                    holder.voipMsg.setText("已取消");
                } else {
                    holder.voipMsg.setText("对方已取消");
                }
            }
            // Sent messages get right-hand icons, received ones left-hand icons, each in an audio
            // or video form.
            if (yyMessage.getDirection().equals(YYMessage.DIRECTION_SEND)) {
                if (isAudio) {
                    holder.voipIcon.setImageResource(R.drawable.voip_audio_right);
                } else {
                    holder.voipIcon.setImageResource(R.drawable.chat_right_voip);
                }
            } else {
                if (isAudio) {
                    holder.voipIcon.setImageResource(R.drawable.voip_audio_left);
                } else {
                    holder.voipIcon.setImageResource(R.drawable.chat_left_voip);
                }
            }
            holder.viewFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onInterceptChildTouchEvent(yyMessage, true)) {
                        // The state is written before createVoip runs, so it is updated whether or
                        // not meeting creation later fails.
                        YYIMChatManager.getInstance().updateSpecificState(yyMessage.get_id(), 300);
                        // 执行打开会议操作
                        createVoip(yyMessage, !isAudio);
                    }
                }
            });
            // Returns true when the options dialog is shown, so the long press is consumed.
            holder.viewFrame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onInterceptChildTouchEvent(yyMessage, false)) {
                        showOpMessageDialog(yyMessage);
                        return true;
                    }
                    return false;
                }
            });
        }
        return convertView;
    }
    /**
     * Resolves the peer as the recipient of a sent message or the sender of a received one, and
     * passes it as the single invitee to createNetMeeting.
     */
    private void createVoip(YYMessage yyMessage, boolean isVideo) {
        String toId;
        if (yyMessage.getDirection().equals(YYMessage.DIRECTION_SEND)) {
            toId = yyMessage.getToId();
        } else {
            toId = yyMessage.getFromId();
        }
        Set<String> strings = new HashSet<>();
        strings.add(toId);
        // Only chat type "chat" maps to singleChat; every other value, not just "groupchat", maps
        // to groupChat.
        YYVoipMember.Type type = yyMessage.getChat_type().equals("chat") ? YYVoipMember.Type.singleChat : YYVoipMember.Type.groupChat;
        String topic = ""; //群名称
        // The topic is set only for "groupchat" and only if the group is found locally, as its
        // name plus a suffix; otherwise it stays empty.
        if (yyMessage.getChat_type().equals("groupchat")) {
            YYChatGroup yyChatGroup = YYIMChatManager.getInstance().getChatGroupById(toId);
            if (yyChatGroup != null)
                topic = yyChatGroup.getName() + "群";
        }
        YYVoipMember.Mode mode;
        if (isVideo) {
            mode = YYVoipMember.Mode.video;
        } else {
            mode = YYVoipMember.Mode.audio;
        }
        // Both outcomes touch views and toasts through runOnUiThread, so getContext() must be a
        // BaseActivity or the cast throws.
        YYIMVoipManage.getInstance().createNetMeeting(topic, strings, type, mode, new YYIMCallBack<List<YYVoipMember>>() {
            @Override
            public void onSuccess(final List<YYVoipMember> yyVoipMembers) {
                ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openVoip(yyVoipMembers);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(final int errno, String errmsg) {
                ((BaseActivity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error 3021 uses the no-permission string resource, 3031 its own toast,
                        // and any other code a generic creation-failed toast.
                        if (3021 == errno) {
                            ToastUtil.showShort(getContext(), getContext().getString(R.string.no_comm_permission_msg));
                        } else if (3031 == errno) {//已存在一个进行中的会议
                            ToastUtil.showShort(getContext(), "当前已存在一个进行中的会议");
                        } else
                            ToastUtil.showShort(getContext(), "创建会议失败");
                    }
                });
            }
        });
    }

    private void openVoip(List<YYVoipMember> yyVoipMembers) {

    }
}
