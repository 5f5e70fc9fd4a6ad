/*
 * Left-aligned row for shared app cards. When no recycled view is supplied, it inflates the left
 * share layout and tags it with the common AppBusinessViewHolder. The inherited bindView of
 * AppBusinessShareMessageRow fills it, and any non-null convertView is returned as it is.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.appshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.adapter.chat.appbusiness.app.AppBusinessViewHolder;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class AppBusinessShareLeftMessageRow extends AppBusinessShareMessageRow {


	public AppBusinessShareLeftMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
		super(context, opertionListener);
	}

	@Override
	public int getRowType() {
		// Reports the left-side ordinal, the same value the plain left card row returns.
		return MessageEnum.APP_BUSINESS_LEFT_ENUM.ordinal();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_share_app_business, parent, false);
			AppBusinessViewHolder holder = new AppBusinessViewHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}
}
