/*
 * Right-side share row: inflates chat_item_right_share, calls initRightView on a new
 * ShareRowViewHolder, tags the view with it, and reports SHARE_RIGHT_MESSAGE_ENUM as its row type.
 * Binding comes from ShareMessageRow.
 */
package com.galnovex.sns.im.adapter.chat.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class ShareRightMessageRow extends ShareMessageRow {

    public ShareRightMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
        super(context, opertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_share, parent, false);
            ShareRowViewHolder holder = new ShareRowViewHolder(view);
            // initRightView runs only on a fresh inflate, before tagging, so recycled views keep a
            // holder already prepared this way.
            holder.initRightView(view);
            view.setTag(holder);
        }
        return view;
    }

    @Override
    public int getRowType() {
        return MessageEnum.SHARE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
