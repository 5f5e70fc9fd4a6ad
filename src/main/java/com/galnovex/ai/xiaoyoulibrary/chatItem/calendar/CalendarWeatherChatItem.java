/*
 * Calendar item that always inflates the right weather layout and binds only rows whose holder is
 * a CalendarViewHolder.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

/**
 * Description:天气响应
 */
public class CalendarWeatherChatItem extends BaseCalendarChatItem {
	public CalendarWeatherChatItem(Context context) {
		super(context);
	}

	@Override
	public View inflateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_right_weather_chat_item, parent, false);
	}
}
