/*
 * Builds the left-side location message row. It inflates the left location layout, tags it with a
 * holder whose progress view is set up, and returns its own row type. LocationMessageRow does the
 * binding.
 */
package com.galnovex.sns.im.adapter.chat.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * Description：   地址消息-左侧<br>
 */

public class LocationLeftMessageRow extends LocationMessageRow {

	public LocationLeftMessageRow(Context context, ChatAdapterOpertionListener operationImp) {
		super(context,operationImp);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled view already carries its holder in its tag, so only a new view is inflated
		// and tagged; bindView later reads that tag back.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_left_location, parent, false);
            LocationRowViewHolder holder = new LocationRowViewHolder(convertView);
            holder.initProgressView(convertView);
            convertView.setTag(holder);
		}

		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.LOCALTION_LEFT_MESSAGE_ENUM.ordinal();
	}

}
