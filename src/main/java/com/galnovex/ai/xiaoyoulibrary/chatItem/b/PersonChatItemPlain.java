/*
 * Inflates the same person chat layout as PersonChatItem, giving a second item type with identical
 * views and the binding of PersonChatItemBase.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class PersonChatItemPlain extends PersonChatItemBase {

    public PersonChatItemPlain(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_person_chat_item, parent, false);
        return view;
    }
}
