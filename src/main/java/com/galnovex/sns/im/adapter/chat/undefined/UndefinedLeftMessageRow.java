/*
 * Inflates the incoming-side undefined-message layout and returns it with an
 * UndefinedRowViewHolder as its tag; binding comes from UndefinedMessageRow, which leaves the view
 * as inflated.
 */
package com.galnovex.sns.im.adapter.chat.undefined;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class UndefinedLeftMessageRow extends UndefinedMessageRow {

    public UndefinedLeftMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    /**
     * Inflates only when no view is supplied; a recycled view is returned as is and keeps the
     * holder tag set when it was first inflated.
     */
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_undefined, parent, false);
            UndefinedRowViewHolder holder = new UndefinedRowViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        return MessageEnum.VOIP_LEFT_MESSAGE_ENUM.ordinal();
    }

}
