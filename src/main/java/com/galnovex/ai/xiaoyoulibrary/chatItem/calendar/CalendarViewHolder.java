/*
 * Looks up the text and container views of a calendar row and builds one schedule card per holder.
 * The card's view is added under the calendar container once, so later binds only rebind the same
 * card for each message.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.calendar;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.ResourceIds;
import com.galnovex.ai.xiaoyoulibrary.XiaoYouException;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemViewHolder;
import com.galnovex.ai.xiaoyoulibrary.schedule.CardFactory;
import com.galnovex.ai.xiaoyoulibrary.schedule.ScheduleCard;

/**
 * 日程卡片的ViewHolder.
 */
public class CalendarViewHolder extends ChatItemViewHolder {

	ScheduleCard card;
	LinearLayout calendarView;
	LinearLayout cardView;
	TextView textView;

	public CalendarViewHolder(View view) {
		super(view);
		calendarView = (LinearLayout) view.findViewById(ResourceIds.ChatIds.calendar_chat_view);
		textView = (TextView) view.findViewById(ResourceIds.ChatIds.xy_chat_tv);
		// The card view is added with wrap-content width and height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		try {
			// The view's context must be an Activity for this cast; a failed creation is only
			// logged, leaving card and cardView null.
			card = (ScheduleCard) CardFactory.create((Activity) view.getContext(), "schedule", null, null);
			cardView = (LinearLayout) card.getView();
			calendarView.addView(cardView, params);
		} catch (XiaoYouException e) {
			e.printStackTrace();
		}
	}
}
