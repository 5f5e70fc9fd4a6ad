/*
 * Right-aligned row for app business cards. When no recycled view is supplied, it inflates the
 * right card layout, builds an AppBusinessViewHolder with the extra right-side setup, and stores
 * the holder in the tag. Binding is inherited from AppBusinessMessageRow, which reads that tag.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class AppBusinessRightMessageRow extends AppBusinessMessageRow {


	public AppBusinessRightMessageRow(Context context, ChatAdapterOpertionListener opertionListener) {
		super(context, opertionListener);
	}

	@Override
	public int getRowType() {
		return MessageEnum.APP_BUSINESS_RIGHT_ENUM.ordinal();
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_app_business, parent, false);
			AppBusinessViewHolder holder = new AppBusinessViewHolder(convertView);
			// Only the right-side rows call initRightView from the base holder. The left rows skip
			// it.
			holder.initRightView(convertView);
			convertView.setTag(holder);
		}

		return convertView;
	}
}
