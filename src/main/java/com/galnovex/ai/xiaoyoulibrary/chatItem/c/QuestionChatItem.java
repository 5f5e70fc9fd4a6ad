/*
 * Inflates the left-side question chat layout; QuestionChatItemBase binds its answer list, more
 * link and leave-a-note hint.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

public class QuestionChatItem extends QuestionChatItemBase {

    public QuestionChatItem(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_left_question_chat_item, parent, false);
        return view;
    }
}
