/*
 * Shows an atmosphere prompt whose text is built from the message rather than read straight from
 * it. getView inflates the shared prompt layout and tags it with a PromptRowViewHolder. bindView
 * picks an id by the message direction and passes it, with the sender name, chat content and
 * specific status, to IMMessageUtil.genPromitMessage. It then shows or hides the prompt view
 * depending on whether the message has a user.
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
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.util.IMMessageUtil;

/**
 * 氛围消息提示消息 <br/>
 */
public class PromptMessageRow extends BaseMessageRow {

	public PromptMessageRow(Context context,
			ChatAdapterOpertionListener messageListener) {
		super(context, messageListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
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
		if (tag instanceof PromptRowViewHolder) {
			PromptRowViewHolder mRowViewHolder = (PromptRowViewHolder) tag;
			YYUser sender = message.getUser();
			// With no user, the prompt view is hidden so text from an earlier bind is not shown.
			if (sender != null) {
				// Direction 0 takes the message's fromId as the target; any other direction value
				// takes its toId.
				String target = message.getDirection().equals(
						Integer.valueOf(0)) ? message.getFromId()
						: message.getToId();
				String senderName = sender == null ? "" : sender.getName();
				String messageBody = IMMessageUtil.genPromitMessage(target,
						senderName, message.getChatContent(),
						message.getSpecific_status());

				mRowViewHolder.prmptView.setText(messageBody);
				// Made visible again because a recycled view may have been hidden by an earlier
				// bind whose message had no user.
				mRowViewHolder.prmptView.setVisibility(View.VISIBLE);
			} else {
				mRowViewHolder.prmptView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.PROMPT_MESSAGE_ENUM.ordinal();
	}
}
