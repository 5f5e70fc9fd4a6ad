/*
 * Looks up the container and text view once per inflated row so CookChatItemBase can fill them
 * through package-private fields; the ids must resolve to a LinearLayout and a TextView or the
 * casts fail.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.a;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder;

/**
 * 菜谱 view holder
 */

public class CookViewHolder extends ChatItemViewHolder {
    LinearLayout container;
    TextView textView;

    public CookViewHolder(View itemView) {
        super(itemView);
        container = (LinearLayout) itemView.findViewById(ResourceIds.ChatIds.news_cook_chat_view);
        textView = (TextView) itemView.findViewById(ResourceIds.ChatIds.xy_chat_tv);
    }
}
