/*
 * Row for sent text messages. It inflates the right-side text layout only when no view is
 * recycled, and runs the holder's extra right-side setup before caching it in the tag. It reports
 * the right text row type; binding is inherited from TextMessageRow.
 */
package com.galnovex.sns.im.adapter.chat.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 发送消息
 */
public class TextRightMessageRow extends TextMessageRow {

	public TextRightMessageRow(Context context, ChatAdapterOpertionListener chatAdapterOpertionListener) {
		super(context, chatAdapterOpertionListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_item_right_text, parent, false);
			TextRowViewHolder viewHolder = new TextRowViewHolder(convertView);
			// The right layout gets an initialisation step that the left row does not run, before
			// the holder is stored for bindView.
			viewHolder.initRightView(convertView);
			convertView.setTag(viewHolder);
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.TEXT_RIGHT_MESSAGE_ENUM.ordinal();
	}

}
