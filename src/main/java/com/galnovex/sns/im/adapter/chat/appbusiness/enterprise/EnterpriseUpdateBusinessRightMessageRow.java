/*
 * Inflates the right-hand enterprise update layout for a chat row and reports its row type;
 * binding and the tap that opens the enterprise update page come from the shared parent class.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.enterprise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * function : 企业微动态业务消息右边
 */
public class EnterpriseUpdateBusinessRightMessageRow extends EnterpriseUpdateBusinessMessageRow {

    public EnterpriseUpdateBusinessRightMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_enterprise_update_business, parent, false);
            EnterpriseUpdateBusinessViewHolder viewHolder = new EnterpriseUpdateBusinessViewHolder(convertView);
            // Unlike the left row, the holder also runs initRightView on the new view before it is
            // stored in the tag.
            viewHolder.initRightView(convertView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // The ordinal marks this as the right-hand enterprise update row type.
        return MessageEnum.ENTERPRISE_UPDATE_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
