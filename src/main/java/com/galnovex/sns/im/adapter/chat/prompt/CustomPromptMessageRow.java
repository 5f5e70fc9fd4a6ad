/*
 * Shows a custom prompt row from the chat_item_custom_prompt layout, tagged with a
 * PromptRowViewHolder like the other prompt rows, but binds no message data into it.
 */
package com.galnovex.sns.im.adapter.chat.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;

/**
 * 自定义提示消息
 */
public class CustomPromptMessageRow extends BaseMessageRow {

	public CustomPromptMessageRow(Context context,
			ChatAdapterOpertionListener messageListener) {
		super(context, messageListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// Inflating with attachToRoot false lets the parent's layout params apply without adding
		// the view to the parent here.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_custom_prompt, parent, false);
			PromptRowViewHolder mRowViewHolder = new PromptRowViewHolder(
					convertView);
			convertView.setTag(mRowViewHolder);
		}
		return convertView;
	}

	/**
	 * No message data is written, so the row shows only what its layout contains, and a recycled
	 * view keeps whatever it showed before.
	 */
	@Override
	public View bindView(View convertView, YYMessage message) {
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.CUSTOM_PROMPT_MESSAGE_ENUM.ordinal();
	}
}
