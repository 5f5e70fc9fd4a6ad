/*
 * Right-side group application row. It inflates the right layout, builds a ChatGroupAppViewHolder
 * and calls initRightView on it, then tags the view for the shared bindView. getRowType returns
 * the right enum ordinal.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.chatgroupapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class ChatGroupAppRightMessageRow extends ChatGroupAppMessageRow {
    public ChatGroupAppRightMessageRow(Context context, ChatAdapterOpertionListener listener) {
        super(context, listener);
    }

    @Override
    public View getView(View itemView, ViewGroup root) {
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_chat_group_app, root, false);
            ChatGroupAppViewHolder holder = new ChatGroupAppViewHolder(itemView);
            // This call sets the right row apart from the left one. It must come before setTag so
            // the stored holder is already set up.
            holder.initRightView(itemView);
            itemView.setTag(holder);
        }
        return itemView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.BUSINESS_CHAT_GROUP_APP_MESSAGE_RIGHT_ENUM.ordinal();
    }
}
