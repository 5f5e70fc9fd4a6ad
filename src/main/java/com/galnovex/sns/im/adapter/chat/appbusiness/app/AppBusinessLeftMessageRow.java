/*
 * Left-aligned row for app business cards in the chat list. When no recycled view is supplied, it
 * inflates the left card layout and tags it with an AppBusinessViewHolder. The inherited bindView
 * then fills that holder with the message data.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class AppBusinessLeftMessageRow extends AppBusinessMessageRow {

	public AppBusinessLeftMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
		super(context, opertionListener);
	}

	@Override
	public int getRowType() {
		// This ordinal is the row type for left-side cards. The right-side row reports
		// APP_BUSINESS_RIGHT_ENUM instead.
		return MessageEnum.APP_BUSINESS_LEFT_ENUM.ordinal();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Only a freshly inflated view gets a holder. A non-null convertView comes back untouched,
		// because bindView reads the holder already stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_app_business, parent, false);
			AppBusinessViewHolder holder = new AppBusinessViewHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}
}
