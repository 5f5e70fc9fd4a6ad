/*
 * Left-side business card row. When no recycled view is passed in, it inflates the left card
 * layout and tags it with a CardBusinessViewHolder. The shared bindView in CardBusinessMessageRow
 * later reads that tag. getRowType returns the left card enum ordinal so the adapter can tell the
 * two sides apart.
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
 * 名片类（左） 消息实体
 */

public class CardBusinessLeftMessageRow extends CardBusinessMessageRow {

    public CardBusinessLeftMessageRow(Context context, ChatAdapterOpertionListener listener) {
        super(context, listener);
    }

    @Override
    public View getView(View itemView, ViewGroup root) {
        // A recycled itemView already carries its holder as the tag, so inflating and tagging
        // happen only once per view.
        if (itemView == null) {
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_card_business, root, false);
            itemView.setTag(new CardBusinessViewHolder(itemView));
        }
        return itemView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.CARD_BUSINESS_LEFT_ENUM.ordinal();
    }
}
