/*
 * Right-aligned row for shared app cards. When no recycled view is supplied, it inflates the right
 * share layout, builds an AppBusinessViewHolder, runs initRightView for the right-side views and
 * stores the holder in the tag. Binding comes from AppBusinessShareMessageRow, which relies on
 * that tagged holder.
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

public class AppBusinessShareRightMessageRow extends AppBusinessShareMessageRow {


	public AppBusinessShareRightMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
		super(context, opertionListener);
	}

	@Override
	public int getRowType() {
		return MessageEnum.APP_BUSINESS_RIGHT_ENUM.ordinal();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_share_app_business, parent, false);
			AppBusinessViewHolder holder = new AppBusinessViewHolder(convertView);
			// initRightView runs before setTag, so the holder is complete by the time bindView
			// first reads it.
			holder.initRightView(convertView);
			convertView.setTag(holder);
		}

		return convertView;
	}
}
