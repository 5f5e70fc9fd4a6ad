/*
 * Right-side business card row. It inflates the right card layout, builds a CardBusinessViewHolder
 * and calls initRightView on it, then stores the holder as the tag for the shared bindView.
 * getRowType returns the right card enum ordinal.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 名片类（右） 消息实体
 */

public class CardBusinessRightMessageRow extends CardBusinessMessageRow {
    public CardBusinessRightMessageRow(Context context, ChatAdapterOpertionListener listener) {
        super(context, listener);
    }

    @Override
    public View getView(View itemView, ViewGroup root) {
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_card_business, root, false);
            CardBusinessViewHolder holder = new CardBusinessViewHolder(itemView);
            // This step is what sets the right row apart from the left one. It runs before setTag,
            // so the stored holder is already fully set up.
            holder.initRightView(itemView);
            itemView.setTag(holder);
        }
        return itemView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.CARD_BUSINESS_RIGHT_ENUM.ordinal();
    }
}
