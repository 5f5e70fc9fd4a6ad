/*
 * Supplies the outgoing-side story card row. It inflates chat_item_right_story only for a missing
 * view, prepares the holder with initRightView, and stores it as the tag that
 * StoryMessageRow.bindView reads.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class StoryMessageRightRow extends StoryMessageRow {
    public StoryMessageRightRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Recycled views are returned as they are, since they already carry the tagged holder from
        // their first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_story, parent, false);
            StoryMessageViewHolder holder = new StoryMessageViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.STORY_RIGHT.ordinal();
    }
}
