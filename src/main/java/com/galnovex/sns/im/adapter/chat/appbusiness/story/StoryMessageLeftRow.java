/*
 * Supplies the incoming-side story card row. It inflates chat_item_left_story only when no
 * recycled view is given and tags the view with a StoryMessageViewHolder. All data binding is left
 * to the inherited StoryMessageRow.bindView, which finds the holder through that tag.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class StoryMessageLeftRow extends StoryMessageRow {
    public StoryMessageLeftRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_story, parent, false);
            StoryMessageViewHolder holder = new StoryMessageViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // The ordinal follows MessageEnum declaration order, so reordering that enum changes the
        // row type id.
        return MessageEnum.STORY_LEFT.ordinal();
    }
}
