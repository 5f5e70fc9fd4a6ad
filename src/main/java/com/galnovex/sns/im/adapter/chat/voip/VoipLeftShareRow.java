/*
 * Left-side row for a shared audio/video meeting card: it inflates the left share layout, tags it
 * with a VoipShareViewHolder, and leaves filling and the join button to VoipShareRow.bindView.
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
 * 音视频左分享消息
 */
public class VoipLeftShareRow extends VoipShareRow {
    public VoipLeftShareRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row, so the layout is inflated and its
        // holder stored once; later calls reuse both.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.chat_item_left_voip_share, parent, false);
            VoipShareViewHolder holder = new VoipShareViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.VOIP_LEFT_SHARE_ENUM.ordinal();
    }
}
