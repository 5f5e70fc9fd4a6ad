/*
 * Chat row for a plain image in the left-side layout. It inflates its layout once, tags it with a
 * holder whose progress view is set up, and reports FILE_LEFT_MESSAGE_ENUM as its row type.
 * Binding, loading and clicks all come from ImageMessageRow.
 */
package com.galnovex.sns.im.adapter.chat.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class ImageLeftMessageRow extends ImageMessageRow {
    public ImageLeftMessageRow(Context ctx,ChatAdapterOpertionListener opertionListener) {
        super(ctx,opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup viewGroup) {
        // A recycled convertView keeps its tagged holder, so only a new one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_image, viewGroup, false);
            ImageRowViewHolder chatRowHolder = new ImageRowViewHolder(convertView);
            chatRowHolder.initProgressView(convertView);
            convertView.setTag(chatRowHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.FILE_LEFT_MESSAGE_ENUM.ordinal();
    }
}
