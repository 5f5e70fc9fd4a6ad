/*
 * Holds the title text view and the clickable red packet view from an inflated row, so that
 * bindView can set the text and click handling without looking up the views again.
 */
package com.galnovex.sns.im.adapter.chat.redpacket;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class RedPacketViewHolder extends BaseRowViewHolder {
    TextView titleTv;
    View ivOpen;


	public RedPacketViewHolder(View mView) {
		super(mView);
		titleTv = (TextView) mView.findViewById(R.id.tv_title);
		ivOpen = mView.findViewById(R.id.chat_item_red_packet);
	}

}
