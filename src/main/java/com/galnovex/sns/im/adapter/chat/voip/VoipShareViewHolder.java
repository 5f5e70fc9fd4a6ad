/*
 * Holds the title, topic, time and join views of a shared meeting card, looked up once on
 * inflation and filled by VoipShareRow.bindView.
 */
package com.galnovex.sns.im.adapter.chat.voip;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 音视频分享消息
 */

public class VoipShareViewHolder extends BaseRowViewHolder {

    public TextView title;                //显示音视频发起了视频聊天
    public TextView topic;                //主题
    public TextView netmeetingTime;                 //会议时间
    public View join;          //加入会议

    public VoipShareViewHolder(View convertView) {
        super(convertView);
        title = (TextView) convertView.findViewById(R.id.title);
        topic = (TextView) convertView.findViewById(R.id.topic);
        netmeetingTime = (TextView) convertView.findViewById(R.id.net_metting_time);
        // join is kept as a plain View, so any view type with that id works.
        join = convertView.findViewById(R.id.join);
    }
}
