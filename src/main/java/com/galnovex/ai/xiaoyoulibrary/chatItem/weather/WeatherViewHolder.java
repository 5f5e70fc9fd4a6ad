/*
 * Holds the container that receives each weather card's view and is tagged with the bound message
 * pid.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.weather;

import android.view.View;
import android.widget.LinearLayout;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder;

/**
 * 天气卡片.
 */

public class WeatherViewHolder extends ChatItemViewHolder {

	LinearLayout weatherView;

	public WeatherViewHolder(View view) {
		super(view);
		weatherView = (LinearLayout) view.findViewById(ResourceIds.ChatIds.weather_chat_view);
	}
}
