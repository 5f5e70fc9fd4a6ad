/*
 * Binds a calendar response row: the message's extend payload is parsed into a JSONObject, mapped
 * by Gson onto a CalendarBean, its text shown, and the holder's schedule card bound. The card's
 * callback adds this item's adapter to each action payload under "adapter" and forwards it for the
 * six schedule actions. Subclasses supply the layout and the adapter fields.
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.calendar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.galnovex.ai.xiaoyoulibrary.plugin.Callback2;
import com.galnovex.ai.xiaoyoulibrary.plugin.PluginHost;
import com.galnovex.ai.xiaoyoulibrary.bean.CalendarBean;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.ai.xiaoyoulibrary.schedule.ScheduleCard;
import com.galnovex.ai.xiaoyoulibrary.schedule.callback.ResultCallback2;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日程响应会话基类. <br>
 * 
 */
public abstract class BaseCalendarChatItem extends ChatItemBase {
	protected PluginHost chatAdapter;
	private Context context;

	public BaseCalendarChatItem(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void bind(RecyclerView.ViewHolder holder, YYMessage msg) {
		// Holders of any other type are left untouched.
		if (holder instanceof CalendarViewHolder) {
			String textStr= "";
			CalendarViewHolder tempHolder = (CalendarViewHolder) holder;
			JSONObject extendobj = ChatMessageUtils.parseIntelligentResponse(msg.getChatContent().getExtend());
			// When the extend cannot be parsed, the text view and card keep whatever a recycled
			// holder showed before.
			if(extendobj!=null){
				Gson gson = new Gson();
				CalendarBean calendarBean = gson.fromJson(extendobj.toString(),CalendarBean.class);
				textStr = calendarBean.getText();
				tempHolder.textView.setText(textStr);
				bindSchedule(msg, calendarBean, tempHolder.card);
			}
		}
	}

	/**
	 * 日程卡片render核心方法,渲染
	 * 
	 * @param message
	 * @param calendarModel
	 * @param scheduleCard
	 */
	private void bindSchedule(YYMessage message, CalendarBean calendarModel, ScheduleCard scheduleCard) {
		// Without attributes the card is not bound for this message.
		if (calendarModel.getAttributes() != null) {
			scheduleCard.bind(message, new ResultCallback2() {
				@Override
				public void onCallback(JSONObject data, Callback2 callback) {
					if (data != null) {
						try {
							// A failed put is only logged; the action below is still forwarded
							// without the adapter.
							data.put("adapter", adapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// optString gives "" when "action" is missing, so no branch matches and
						// the callback gets no result.
						String action = data.optString("action");
						if ("schedule_cancel".equals(action)) {// 取消
							callback.onResult(data);
						} else if ("schedule_select_confirm".equals(action)) {// 选择确认
							callback.onResult(data);
						} else if ("schedule_select_list_item".equals(action)) { // 选择list
							callback.onResult(data);
						} else if ("schedule_confirm".equals(action)) {// 确认
							callback.onResult(data);
						} else if ("schedule_card".equals(action)) { // 日程界面
							callback.onResult(data);
						} else if ("schedule_confirm_card".equals(action)) { // 子卡片确定取消
							callback.onResult(data);
						}
					}
				}
			});
		}
	}

}
