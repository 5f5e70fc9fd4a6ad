/*
 * Inflates the left-hand enterprise update layout for a chat row and reports its row type; binding
 * and the tap that opens the enterprise update page come from the shared parent row class.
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
 * function : 企业微动态业务消息左边
 */
public class EnterpriseUpdateBusinessLeftMessageRow extends EnterpriseUpdateBusinessMessageRow {

    public EnterpriseUpdateBusinessLeftMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
        super(context, chatAdapterOpertionListener);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // Only a fresh view gets a new holder; a recycled convertView already carries its holder
        // in the tag, which bindView casts back.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_enterprise_update_business, parent, false);
            EnterpriseUpdateBusinessViewHolder enterpriseBusinessViewHolder = new EnterpriseUpdateBusinessViewHolder(convertView);
            convertView.setTag(enterpriseBusinessViewHolder);
        }
        return convertView;
    }

    @Override
    public int getRowType() {
        // The enum ordinal keeps this row type apart from the right-hand variant.
        return MessageEnum.ENTERPRISE_UPDATE_LEFT_MESSAGE_ENUM.ordinal();
    }
}
