/*
 * Caches the prompt TextView found in a row's root view, so PromptMessageRow,
 * BusinessPromptMessageRow and CustomPromptMessageRow can bind it without repeated lookups.
 */
package com.galnovex.sns.im.adapter.chat.prompt;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 提示消息ViewHolder<br/>
 */
public class PromptRowViewHolder extends BaseRowViewHolder {
	TextView prmptView;

	public PromptRowViewHolder(View parentView) {
		super(parentView);
		prmptView = (TextView) parentView.findViewById(R.id.chat_item_prompt);
	}
}
