/*
 * Inflates the outgoing-side undefined-message layout for each new view, prepares its holder with
 * the right-side setup, and stores the holder as the view's tag.
 */
package com.galnovex.sns.im.adapter.chat.undefined;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class UndefinedRightMessageRow extends UndefinedMessageRow {

    public UndefinedRightMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_undefined, parent, false);
            UndefinedRowViewHolder holder = new UndefinedRowViewHolder(convertView);
            // The right-side setup runs before setTag and only in this class; the left row skips
            // it, and recycled right views keep what it prepared.
            holder.initRightView(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.VOIP_RIGHT_MESSAGE_ENUM.ordinal();
    }

}
