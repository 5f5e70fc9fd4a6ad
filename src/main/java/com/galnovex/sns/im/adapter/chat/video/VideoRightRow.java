/*
 * Creates the outgoing-side video layout with a VideoRowViewHolder tag; data binding, taps and
 * downloads all come from VideoRow.
 */
package com.galnovex.sns.im.adapter.chat.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class VideoRightRow extends VideoRow {

    public VideoRightRow(Context context, ChatAdapterOpertionListener AdapterOperationListener) {
        super(context, AdapterOperationListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_video, parent, false);
            VideoRowViewHolder holder = new VideoRowViewHolder(convertView);
            // Right-side setup happens once per new view, before setTag; recycled views skip this
            // branch and keep their holder. Unlike VideoLeftRow, initProgressView is not called
            // here.
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.VIDEO_RIGHT_MESSAGE_ENUM.ordinal();
    }


}
