/*
 * Holds the three views of a call record row, looked up once when the row is inflated;
 * VoipMessageRow.bindView fills the package-private fields.
 */
package com.galnovex.sns.im.adapter.chat.voip;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 音视频消息
 */

public class VoipMessageViewHolder extends BaseRowViewHolder {

    TextView voipMsg;               //显示音视频提示消息,如 '已取消'等
    ImageView unread;                 //未读标记,如果有
    ImageView voipIcon;          //音视频图标

    /**
     * findViewById returns null for an id absent from the inflated layout.
     */
    public VoipMessageViewHolder(View convertView) {
        super(convertView);
        voipMsg = (TextView) convertView.findViewById(R.id.chat_item_voip_txt);
        unread = (ImageView) convertView.findViewById(R.id.chat_item_unread);
        voipIcon = (ImageView) convertView.findViewById(R.id.chat_item_voip_img);
    }
}
