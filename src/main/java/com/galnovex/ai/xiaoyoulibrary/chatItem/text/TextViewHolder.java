/*
 * Looks up every view a text row may use, once per holder. findViewById returns null for ids a
 * layout lacks, so the welcome shortcut fields are null in plain text layouts. BaseTextChatItem
 * checks callSomeoneView for null before wiring them.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.text;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder;

public class TextViewHolder extends ChatItemViewHolder {

	TextView textView;
	TextView callSomeoneView;
	TextView findNewsView;
	TextView getWeatherView;
	TextView clickMoreView;
	TextView leaveWordsView;
	TextView leaveView;
	/**
	 * Container of leaveView and leaveWordsView, shown or hidden as a whole for each bind.
	 */
	LinearLayout leaveLayout;

	public TextViewHolder(View view) {
		super(view);
		textView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_chat_tv);
		callSomeoneView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_call_someone);
		findNewsView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_find_news);
		getWeatherView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_get_weather);
		clickMoreView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_click_more);
		leaveWordsView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_chat_question_leave_words);
		leaveView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_chat_question_leave);
		leaveLayout = (LinearLayout) view.findViewById(ResourceIds.ChatIds.leave_layout);

	}
}
