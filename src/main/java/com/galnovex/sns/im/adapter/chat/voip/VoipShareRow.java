/*
 * Binds a shared meeting card and lets the user join that meeting. bindView fills the title from
 * the operator and conference type, then sets the topic and the creation time, and the join button
 * passes the channel id to join. join calls YYIMVoipManage.joinNetMeeting and handles both
 * outcomes on the UI thread of the hosting BaseActivity, turning members into NMMember objects on
 * success and showing a toast on failure.
 */
package com.galnovex.sns.im.adapter.chat.voip;

import android.content.Context;
import android.view.View;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.voip.YYIMVoipManage;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.content.YYVoipShareContent;
import com.galnovex.sns.im.entity.netmetting.NMMember;
import com.galnovex.sns.im.entity.voip.YYVoipMember;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.TimeUtil;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 音视频分享类型消息
 */

public abstract class VoipShareRow extends BaseMessageRow {

    public VoipShareRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    @Override
    public View bindView(View convertView, YYMessage yyMessage) {
        Object tag = convertView.getTag();
        // Views with any other tag are returned unbound.
        if (tag instanceof VoipShareViewHolder) {
            VoipShareViewHolder holder = (VoipShareViewHolder) tag;
            final YYVoipShareContent content = yyMessage.getChatContent().getYyVoipShareContent();
            // Conference types "live" and "conference" each get their own label; any other value,
            // null included, gets the video chat label.
            String conferenceTypeName = "live".equals(content.getContent().getConferenceType()) ? "视频直播" :
                    "conference".equals(content.getContent().getConferenceType()) ? "视频会议" : "视频聊天";//conference类型都是会议

            String operatorName = "";
            // The operator is dereferenced directly, so it must be non-null; if it equals the
            // signed-in user id the name is the self word, else the user's name when a user is
            // attached, else empty, giving a title that starts with the action text.
            if (content.getContent().getOperator().equals(YYIMSessionManager.getInstance().getUserId()))
                operatorName = "我";
            else if (content.getYyUser() != null)
                operatorName = content.getYyUser().getName();
            holder.title.setText(String.format("%s发起了%s", operatorName, conferenceTypeName));
            holder.topic.setText(String.format("主题: %s", content.getContent().getTopic()));
            holder.netmeetingTime.setText(String.format("会议时间: %s", TimeUtil.parseTimeFully(content.getContent().getCreateTime())));
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The channel id comes from the content captured during this bind; a later
                    // bind replaces the listener.
                    join(content.getContent().getChannelId());
                }
            });
        }
        return convertView;
    }

    private void join(String channelId) {
        YYIMVoipManage.getInstance().joinNetMeeting(channelId, new YYIMCallBack<List<YYVoipMember>>() {
            @Override
            public void onSuccess(final List<YYVoipMember> yyVoipMembers) {
                ((BaseActivity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each returned member is wrapped in one NMMember, in list order.
                        List<NMMember> nmMembers = new ArrayList<>();
                        for (YYVoipMember yyVoipMember : yyVoipMembers) {
                            nmMembers.add(new NMMember(yyVoipMember));
                        }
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
                        // Each listed error code selects its own toast, two of them from string
                        // resources; any other code falls back to the generic join-failed toast.
                        if (3021 == errno) {
                            ToastUtil.showShort(getContext(), getContext().getString(R.string.no_comm_permission_msg));
                        } else if (3023 == errno) {
                            ToastUtil.showShort(getContext(), getContext().getString(R.string.net_meeting_locked));
                        } else if (3031 == errno) {
                            ToastUtil.showShort(getContext(), "当前已存在一个进行中的会议");
                        } else if (3032 == errno) {
                            ToastUtil.showShort(getContext(), "视频会议已结束");
                        } else if (3033 == errno) {
                            ToastUtil.showShort(getContext(), "会议已达最大人数限制");
                        } else
                            ToastUtil.showShort(getContext(), "加入视频会议失败");
                    }
                });

            }
        });
    }
}
