/*
 * Creates the left-side view for a merged-forward message row: a null convertView is inflated from
 * the left combine layout, given a CombineRowViewHolder with its progress view set up, and tagged
 * with that holder for CombineMessageRow.bindView to read.
 */
package com.galnovex.sns.im.adapter.chat.combine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 合并转发消息（左边）
 */
public class CombineLeftMessageRow extends CombineMessageRow {

	public CombineLeftMessageRow(Context context, ChatAdapterOpertionListener opOperationListener) {
		super(context, opOperationListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled view is returned as is, so it must already carry the holder that is set
		// below.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_combine_message, parent, false);
			CombineRowViewHolder viewHolder = new CombineRowViewHolder(convertView);
			viewHolder.initProgressView(convertView);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}
	
	@Override
	public int getRowType() {
		return MessageEnum.COMBINE_LEFT_MESSAGE.ordinal();
	}
}
