/*
 * Left-side row for an audio/video call record: it inflates the left layout and hands binding to
 * VoipMessageRow, which reads the holder back from the view's tag.
 */
package com.galnovex.sns.im.adapter.chat.voip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 音视频左消息
 */
public class VoipLeftMessageRow extends VoipMessageRow {
    public VoipLeftMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and tagged; a recycled view already carries its holder, so
        // it is returned as is.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_voip,parent, false);
            VoipMessageViewHolder holder = new VoipMessageViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.VOIP_LEFT_MESSAGE_ENUM.ordinal();
    }
}
