/*
 * Holds the views of one text message row, found once from the inflated layout so bindView can
 * reuse them when the list recycles the view. Left and right layouts both use this constructor. An
 * id missing from a layout leaves its field null, and bindView null-checks only llIntelligent.
 * icon1 and icon2, with their masks, are alternative avatar slots; bindView picks one per message
 * and copies it into the base holder's photo fields.
 */
package com.galnovex.sns.im.adapter.chat.text;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 文字消息
 */
public class TextRowViewHolder extends BaseRowViewHolder {
    /**
     * Message body; its text may start with a reply prefix, which the touch listener strips before
     * a double-tap preview.
     */
    TextView textMessage;
    TextView intelligentTip;
    ImageView icon2, icon1;
    /**
     * Tip bar for an intelligent result; bindView hides it first on every bind.
     */
    LinearLayout llIntelligent;
    TextView tvConfirm,tvReply;
    ImageView ivReplyNav;
    /**
     * vReply is the quoted-reply block. bindView sizes vReplyLine to the wider of the quote and
     * the body.
     */
    View vReply,vReplyLine;
    LinearLayout llContainer;
    ImageView icon2Mask, icon1Mask;


    public TextRowViewHolder(View convertView) {
        super(convertView);
        textMessage = (TextView) convertView.findViewById(R.id.chat_item_message);
        intelligentTip = (TextView) convertView.findViewById(R.id.intelligentTip);
        icon2 = (ImageView) convertView.findViewById(R.id.chat_item_photo2);
        icon1 = (ImageView) convertView.findViewById(R.id.chat_item_photo);
        llIntelligent = (LinearLayout) convertView.findViewById(R.id.ll_intelligent);
        tvConfirm = (TextView) convertView.findViewById(R.id.tv_confirm);
        tvReply = (TextView) convertView.findViewById(R.id.tv_reply);
        ivReplyNav = (ImageView) convertView.findViewById(R.id.iv_reply_nav);
        vReply = convertView.findViewById(R.id.v_reply);
        vReplyLine = convertView.findViewById(R.id.v_reply_line);
        llContainer = (LinearLayout) convertView.findViewById(R.id.ll_container);
        icon2Mask = (ImageView) convertView.findViewById(R.id.chat_item_photo2_mask);
        icon1Mask = (ImageView) convertView.findViewById(R.id.chat_item_photo_mask);
    }
}
