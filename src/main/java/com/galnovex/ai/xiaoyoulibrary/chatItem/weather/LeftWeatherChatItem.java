/*
 * Left-side weather item that always inflates the left weather layout.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;

/**
 * Description:天气响应
 */
public class LeftWeatherChatItem extends BaseWeatherChatItem {
	public LeftWeatherChatItem(Context context) {
		super(context);
	}

	@Override
	public View inflateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_left_weather_chat_item, parent, false);
	}
}
