/*
 * Left-side group application row. When no recycled view is passed in, it inflates the left layout
 * and tags it with a ChatGroupAppViewHolder for the shared bindView. getRowType returns the left
 * enum ordinal.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.chatgroupapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class ChatGroupAppLeftMessageRow extends ChatGroupAppMessageRow {

    public ChatGroupAppLeftMessageRow(Context context, ChatAdapterOpertionListener listener) {
        super(context, listener);
    }

    @Override
    public View getView(View itemView, ViewGroup root) {
        // A non-null itemView is a recycled row that already holds its tag, so it is returned as
        // is.
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_chat_group_app, root, false);
            itemView.setTag(new ChatGroupAppViewHolder(itemView));
        }
        return itemView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.BUSINESS_CHAT_GROUP_APP_MESSAGE_LEFT_ENUM.ordinal();
    }
}
