/*
 * Left-side share row: inflates chat_item_left_share and leaves all binding to ShareMessageRow. It
 * differs from the right-side row only in its layout, in not calling initRightView, and in its row
 * type id.
 */
package com.galnovex.sns.im.adapter.chat.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class ShareLeftMessageRow extends ShareMessageRow {

    public ShareLeftMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    /**
     * The holder is created only on inflation; recycled views keep the one already tagged.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_share, parent, false);
            view.setTag(new ShareRowViewHolder(view));
        }
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.SHARE_LEFT_MESSAGE_ENUM.ordinal();
    }
}
