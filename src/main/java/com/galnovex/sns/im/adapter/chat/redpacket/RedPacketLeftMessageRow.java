/*
 * Chat row for red packet messages shown on the left: getView inflates the left layout only when
 * no recycled view is passed and stores a RedPacketViewHolder as the view's tag, which the shared
 * bindView in RedPacketMessageRow then reads back.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

public class RedPacketLeftMessageRow extends RedPacketMessageRow{


	public RedPacketLeftMessageRow(Context context,
			ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_left_redpacket, parent, false);
			convertView.setTag(new RedPacketViewHolder(convertView));
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		// Uses the enum ordinal so that left red packet rows report a type distinct from the
		// right-hand rows.
		return MessageEnum.RED_PACKET_LEFT_ENUM.ordinal();
	}

}
