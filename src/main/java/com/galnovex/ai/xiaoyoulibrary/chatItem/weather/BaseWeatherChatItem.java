/*
 * Binds a weather response row by building a weather card from the message's parsed extend and
 * placing its view in the holder's container. The container is tagged with the message pid, so
 * rebinding the same message skips rebuilding the card.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.weather;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.galnovex.ai.xiaoyoulibrary.XiaoYouException;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.ai.xiaoyoulibrary.schedule.Card;
import com.galnovex.ai.xiaoyoulibrary.schedule.CardFactory;
import com.galnovex.ai.xiaoyoulibrary.schedule.WeatherLabel;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONObject;

/**
 * Description:天气响应
 */
public abstract class BaseWeatherChatItem extends ChatItemBase {

	private Context context;

	public BaseWeatherChatItem(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, YYMessage msg) {
		if (holder instanceof WeatherViewHolder) {
			WeatherViewHolder tempHolder = (WeatherViewHolder) holder;
			// Rebuilds only when the container has no tag or its tag differs from this message's
			// pid.
			if (tempHolder.weatherView == null || tempHolder.weatherView.getTag() == null || !tempHolder.weatherView.getTag().equals(msg.getPid())) {
				JSONObject extendobj = ChatMessageUtils.parseIntelligentResponse(msg.getChatContent().getExtend());
				// 如果解析到extend解析不到,那么不渲染
				if (extendobj != null) {

					try {
						// context must be an Activity for this cast. A failed card creation is
						// logged and clears the container and its tag.
						renderCard((WeatherLabel) CardFactory.create((Activity) this.context, "weather", extendobj, null), tempHolder.weatherView);
						// The tag is set only after rendering succeeds, so a failed message is
						// retried on the next bind.
						tempHolder.weatherView.setTag(msg.getPid());
					} catch (XiaoYouException e) {
						tempHolder.weatherView.removeAllViews();
						tempHolder.weatherView.setTag(null);
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void renderCard(Card card, ViewGroup parent) {
		// An Android view can have one parent only, so the card view is detached from any earlier
		// container first.
		ViewGroup view = (ViewGroup) card.getView().getParent();
		if (view != null) {
			view.removeView(card.getView());
		}
		// Removes any card left by a previous message in a recycled container.
		parent.removeAllViews();
		parent.addView(card.getView());
	}
}
