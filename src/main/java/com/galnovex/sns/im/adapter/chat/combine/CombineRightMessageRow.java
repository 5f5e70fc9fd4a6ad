/*
 * Creates the right-side view for a merged-forward message row: a null convertView is inflated
 * from the right combine layout, given a CombineRowViewHolder set up through initRightView instead
 * of initProgressView, and tagged with that holder for CombineMessageRow.bindView.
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
 * 合并转发消息（右边）
 */
public class CombineRightMessageRow extends CombineMessageRow {

	public CombineRightMessageRow(Context context, ChatAdapterOpertionListener opOperationListener) {
		super(context, opOperationListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Recycled views skip inflation and keep their existing tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_combine_message, parent, false);
			CombineRowViewHolder viewHolder = new CombineRowViewHolder(convertView);
			viewHolder.initRightView(convertView);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}
	
	@Override
	public int getRowType() {
		return MessageEnum.COMBINE_RIGHT_MESSAGE.ordinal();
	}

}
