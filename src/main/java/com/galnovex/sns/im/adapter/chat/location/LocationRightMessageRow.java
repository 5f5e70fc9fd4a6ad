/*
 * Builds the right-side location message row. It inflates the right location layout only when no
 * recycled view is given, attaches a holder prepared by initRightView as the view's tag, and
 * returns its own row type. LocationMessageRow does the binding.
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
 * Description：   地址消息-右侧<br>
 */

public class LocationRightMessageRow extends LocationMessageRow {

	public LocationRightMessageRow(Context context, ChatAdapterOpertionListener operationImp) {
		super(context,operationImp);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_location, parent, false);
            LocationRowViewHolder holder=new LocationRowViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
		}

		return convertView;
	}

    @Override
    public int getRowType() {
        // The ordinal of this enum constant is the row type, and it differs from the left
        // variant's value.
        return MessageEnum.LOCALTION_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
