/*
 * Inflates the person chat layout for a person or app result row; all binding logic comes from
 * PersonChatItemBase.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.b;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class PersonChatItem extends PersonChatItemBase {

    public PersonChatItem(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_person_chat_item, parent, false);
        return view;
    }
}
