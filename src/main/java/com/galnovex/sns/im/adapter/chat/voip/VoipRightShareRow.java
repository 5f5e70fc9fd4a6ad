/*
 * Right-side row for a shared meeting card: it inflates the right share layout, runs initRightView
 * on a VoipShareViewHolder and tags the view so VoipShareRow.bindView can fill it.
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
 * 音视频右共享消息
 */
public class VoipRightShareRow extends VoipShareRow {
    public VoipRightShareRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Setup runs once per inflated view; recycled views come back with their holder already
        // attached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_voip_share, parent, false);
            VoipShareViewHolder holder = new VoipShareViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // Reordering MessageEnum changes this ordinal.
        return MessageEnum.VOIP_RIGHT_SHARE_ENUM.ordinal();
    }
}
