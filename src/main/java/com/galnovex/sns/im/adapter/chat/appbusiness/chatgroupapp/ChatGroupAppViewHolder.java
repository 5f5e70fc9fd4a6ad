/*
 * Holds the views of a group application row, looked up once by id. The fields are
 * package-private, so ChatGroupAppMessageRow in the same package can set the title, clear and
 * refill the line container, and attach the click listener.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.chatgroupapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * @description 聊天群里应用内容viewholder
 */
public class ChatGroupAppViewHolder extends BaseRowViewHolder {
    TextView title;
    TextView content;
    /**
     * conatiner is the view that receives the click listener. contentContainerLl is cleared and
     * refilled with one inflated line per JSON key on each bind.
     */
    LinearLayout conatiner;
    LinearLayout contentContainerLl;

    public ChatGroupAppViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.tv_label_title);
        content = (TextView) view.findViewById(R.id.content);
        conatiner = (LinearLayout) view.findViewById(R.id.card_container);
        contentContainerLl = (LinearLayout) view.findViewById(R.id.content_container);
    }

}
