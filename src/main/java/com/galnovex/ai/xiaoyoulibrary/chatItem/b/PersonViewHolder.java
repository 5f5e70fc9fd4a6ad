/*
 * Finds the person container and text view once per inflated row so PersonChatItemBase can fill
 * them through package-private fields; the ids must resolve to a LinearLayout and a TextView or
 * the casts fail.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.b;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder;

/**
 * 人 view holder
 */

public class PersonViewHolder extends ChatItemViewHolder {
    LinearLayout container;
    TextView textView;
    public PersonViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(ResourceIds.ChatIds.person_chat_view);
        textView = (TextView) itemView.findViewById(ResourceIds.ChatIds.xy_chat_tv);
    }
}
