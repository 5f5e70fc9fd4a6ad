/*
 * Inflates the default cook chat layout on every call, ignoring position unlike CookChatItem;
 * binding comes from CookChatItemBase.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class CookChatItemSimple extends CookChatItemBase {

    public CookChatItemSimple(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_news_cook_chat_item, parent, false);
        return view;
    }
}
