/*
 * Builds the right-side micro-video row. It inflates the right video layout only when there is no
 * recycled view, tags it with a holder prepared by initRightView, and returns its row type.
 * MicroVideoRow binds the video state.
 */
package com.galnovex.sns.im.adapter.chat.microvideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * Description：  微视频右侧<br>
 */

public class MicroVideoRightRow extends MicroVideoRow {

	public MicroVideoRightRow(Context context, ChatAdapterOpertionListener operationImp) {
		super(context,operationImp);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A non-null convertView is returned as it is, keeping the holder already in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_microvideo, parent, false);
            MicroVideoRowViewHolder holder=new MicroVideoRowViewHolder(convertView);
            holder.initRightView(convertView);
            convertView.setTag(holder);
		}

		return convertView;
	}

    @Override
    public int getRowType() {
        return MessageEnum.MICRO_VIDEO_RIGHT_MESSAGE_ENUM.ordinal();
    }
}
