/*
 * Binds a text response row. From the parsed extend it reads "originquestion", "text" and "hints":
 * a hint is shown either as plain text or split into a label plus a clickable part that opens
 * hintUrl. The body shows the extend text when originquestion is non-empty, otherwise the raw
 * message. Welcome messages also wire their shortcut views, and a response code of 200000 turns
 * the body into a link that opens "url".
 */
package com.galnovex.ai.xiaoyoulibrary.chatItem.text;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovex.ai.xiaoyoulibrary.activity.XYAIChatActivityNew;
import com.galnovex.ai.xiaoyoulibrary.activity.XYAIHelpActivity;
import com.galnovex.ai.xiaoyoulibrary.activity.XYWebViewActivity;
import com.galnovex.ai.xiaoyoulibrary.chatItem.ChatItemBase;
import com.galnovex.ai.xiaoyoulibrary.helper.ChatMessageUtils;
import com.galnovex.sns.im.entity.YYMessage;

import org.json.JSONObject;

/**
 * 聊天文本会话基类. <br>
 * 
 */
public abstract class BaseTextChatItem extends ChatItemBase {

	private Context context;


	public BaseTextChatItem(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void bind(RecyclerView.ViewHolder baseHolder, YYMessage msg) {

		if (baseHolder instanceof TextViewHolder) {
			String category = "";
			String text = "";
			String hint = "";
			TextViewHolder holder = (TextViewHolder) baseHolder;
			JSONObject extendObj = ChatMessageUtils.parseIntelligentResponse(msg.getChatContent().getExtend());
			if (extendObj != null) {
				// optString gives "" for missing keys, so a missing originquestion leads to the
				// raw-message branch below.
				category = extendObj.optString("originquestion");
				text = extendObj.optString("text");
				hint = extendObj.optString("hints");
				// Only hints that isPlainHint accepts go here; no link is set.
				if (!TextUtils.isEmpty(hint) && isPlainHint(hint)) {
					holder.leaveLayout.setVisibility(View.VISIBLE);
					holder.leaveView.setText(hint);
					holder.leaveWordsView.setText("");
					// The listener is cleared because a recycled holder may still carry one from a
					// split hint.
					holder.leaveWordsView.setOnClickListener(null);
				} else if (!TextUtils.isEmpty(hint)) {
					holder.leaveLayout.setVisibility(View.VISIBLE);
					// hints holding "[", "]", "(" and ")" are split; others are shown as plain text.
					// For example, "abc[def](ghi)" gives leave "abc", leaveWords "def" and hintUrl
					// "ghi".
					String leave = hint.substring(0, hint.indexOf("["));
					final String leaveWords = hint.substring(hint.indexOf("[") + 1, hint.indexOf("]"));
					final String hintUrl = hint.substring(hint.indexOf("(") + 1, hint.indexOf(")"));
					holder.leaveView.setText(leave);
					holder.leaveWordsView.setText(leaveWords);
					// The click passes "yrc_leave" and hintUrl to
					// XYAIChatActivityNew.activityResultListener with the bound context.
					holder.leaveWordsView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//页面跳转
							XYAIChatActivityNew.activityResultListener.execute(context, "yrc_leave", hintUrl, null);
						}
					});


				} else {
					holder.leaveLayout.setVisibility(View.GONE);
				}
			} else {
				// Without a parsed extend the hint row is hidden and the body falls back to the
				// raw message, since category stays "".
				holder.leaveLayout.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(category)) {
				proCategory(category, holder, msg);
				holder.textView.setText(text);
			} else {
				holder.textView.setText(msg.getChatContent().getMessage());
			}
			// Runs on every bind so a recycled row loses the link color of a previous message.
			applyLinkStyle(holder.textView, extendObj);
		}

	}

	// 欢迎消息中的快捷入口点击事件
	private void proCategory(String cate,final TextViewHolder holder,YYMessage msg) {
		// Wiring happens only when the "xywelcome" extend value is "true" and the layout has
		// callSomeoneView. That layout must then also hold the other three shortcut views. Each of
		// those views sends its own label as a new message through the context cast to
		// XYAIChatActivityNew.
		if (msg.getExtendValue("xywelcome") != null && msg.getExtendValue("xywelcome").equals("true")
				&& holder.callSomeoneView != null) {
			holder.callSomeoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((XYAIChatActivityNew)context).sendMessage(holder.callSomeoneView.getText().toString());
				}
			});

			holder.findNewsView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((XYAIChatActivityNew)context).sendMessage(holder.findNewsView.getText().toString());
				}
			});

			holder.getWeatherView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((XYAIChatActivityNew)context).sendMessage(holder.getWeatherView.getText().toString());
				}
			});

			holder.clickMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "more" shortcut opens the help screen instead of sending a message.
					Intent intent = new Intent(context, XYAIHelpActivity.class);
					context.startActivity(intent);
				}
			});

		}
	}


	/**
	 * -1 means no color was set, so "#333333" is used instead.
	 */
	private int defaultTextColor = -1;

	private void applyLinkStyle(TextView textView, final JSONObject jsonObject) {
		if (jsonObject != null) {
			// Code 200000 marks a link response: the body turns "#47BAEE" and a click opens the
			// payload's "url".
			if (jsonObject.optInt("code") == 200000) {
				textView.setTextColor(Color.parseColor("#47BAEE"));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = jsonObject.optString("url");
						openWebPage(url);
					}
				});
			} else {
				if (defaultTextColor != -1) {
					textView.setTextColor(defaultTextColor);
				} else {
					textView.setTextColor(Color.parseColor("#333333"));
				}
				// Clearing clickability stops a click listener left by an earlier link bind from
				// firing on this row.
				textView.setClickable(false);
			}
		} else {
			textView.setTextColor(defaultTextColor != -1 ? defaultTextColor : Color.parseColor("#333333"));
			textView.setClickable(false);
		}
	}

	/**
	 * An empty or missing url leaves the click with no effect.
	 */
	private void openWebPage(String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(context, XYWebViewActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
	}

}
