/*
 * Right-side weather item that inflates the layout id in position when it is positive, otherwise
 * the default right weather layout.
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
public class RightWeatherChatItem extends BaseWeatherChatItem {
	public RightWeatherChatItem(Context context) {
		super(context);
	}

	@Override
	public View inflateView(ViewGroup parent) {
		if (position > 0) {
			return LayoutInflater.from(getContext()).inflate(position, parent, false);
		}
		return LayoutInflater.from(getContext()).inflate(ResourceIds.ChatLayouts.xy_right_weather_chat_item, parent, false);
	}
}
