/*
 * View holder for the contact card row, looking up the card text, card avatar and clickable
 * content area once when the row is inflated.
 */
package com.galnovex.sns.im.adapter.combine.business;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

public class CardCombineHolder extends BaseCombineRowHolder {

    /**
     * 名片内容
     */
    public TextView cardContent;
    /**
     * 名片头像
     */
    public ImageView cardAvatar;
    public View content;

    public CardCombineHolder(View convertView) {
        super(convertView);
        cardContent = (TextView) convertView.findViewById(R.id.card_content);
        cardAvatar = (ImageView) convertView.findViewById(R.id.card_avatar);
        // content is the area CardCombineRow makes clickable to open user info.
        content = convertView.findViewById(R.id.content);
    }
}
