/*
 * Holds the card row's title text, avatar image and clickable card view. They are looked up once
 * by id from the inflated layout, so bindView can reuse them on each recycle.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class CardBusinessViewHolder extends BaseRowViewHolder {
    public TextView content;
    public ImageView appIcon;
    public View card;

    public CardBusinessViewHolder(View itemView) {
        super(itemView);
        content = (TextView) itemView.findViewById(R.id.card_content);
        appIcon = (ImageView) itemView.findViewById(R.id.card_avatar);
        card = itemView.findViewById(R.id.chat_item_card_business);
    }
}
