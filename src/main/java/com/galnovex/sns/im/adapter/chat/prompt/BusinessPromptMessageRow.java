/*
 * Shows a business prompt in the chat list as a single line of text. getView inflates the prompt
 * layout only for a new view and stores a PromptRowViewHolder as its tag. bindView later reads
 * that tag back and writes the message's chat content text into the holder's prompt view.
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
 * 业务提示消息
 */
public class BusinessPromptMessageRow extends BaseMessageRow {

	public BusinessPromptMessageRow(Context context,
			ChatAdapterOpertionListener messageListener) {
		super(context, messageListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		// A recycled convertView already carries its holder, so it is returned as it is, with no
		// inflation or lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_prompt, parent, false);
			PromptRowViewHolder mRowViewHolder = new PromptRowViewHolder(
					convertView);
			convertView.setTag(mRowViewHolder);
		}
		return convertView;
	}

	@Override
	public View bindView(View convertView, YYMessage message) {
		Object tag = convertView.getTag();
		// A view whose tag is not a prompt holder is returned without any text being bound.
		if (tag instanceof PromptRowViewHolder) {
			PromptRowViewHolder mRowViewHolder = (PromptRowViewHolder) tag;
			mRowViewHolder.prmptView.setText(message.getChatContent()
					.getMessage());
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.BUSINESS_PROMPT_MESSAGE_ENUM.ordinal();
	}
}
