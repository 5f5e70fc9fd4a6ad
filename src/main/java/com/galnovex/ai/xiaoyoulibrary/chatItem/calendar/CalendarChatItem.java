/*
 * Calendar chat item that keeps the sink as adapter and its conversation as chatAdapter for the
 * base class.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.adapter.ChatMessageSink;

/**
 * Description:日程卡片响应
 */
public class CalendarChatItem extends BaseCalendarChatItem {
	public CalendarChatItem(Context context, ChatMessageSink adapter) {
		super(context);
		this.adapter = adapter;
		this.chatAdapter = adapter.getConversation();
	}

	@Override
	public View inflateView(ViewGroup parent) {
		View view;
		// position is used as a layout resource id; zero or a negative value falls back to the
		// default calendar layout.
		if (position > 0) {
			view = LayoutInflater.from(getContext()).inflate(position, parent, false);
		} else {
			view = LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_calendar_chat_item, parent, false);
		}

		return view;
	}

}
