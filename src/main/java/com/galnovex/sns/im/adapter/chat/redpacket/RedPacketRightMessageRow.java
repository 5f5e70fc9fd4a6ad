/*
 * Chat row for red packet messages shown on the right: getView inflates the right layout only when
 * no recycled view is given, builds a RedPacketViewHolder, and runs its initRightView before
 * storing the holder as the tag that RedPacketMessageRow.bindView casts back.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class RedPacketRightMessageRow extends RedPacketMessageRow{

	public RedPacketRightMessageRow(Context context,
			ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_right_redpacket, parent, false);
			RedPacketViewHolder myChatViewHolder = new RedPacketViewHolder(convertView);
			myChatViewHolder.initRightView(convertView);
			convertView.setTag(myChatViewHolder);
		}

		return convertView;
	}

	@Override
	public int getRowType() {
		// Reports the right-hand enum ordinal, which keeps these rows apart from left rows.
		return MessageEnum.RED_PACKET_RIGHT_ENUM.ordinal();
	}

}
