/*
 * Shows an application notification card from a public account. getView inflates the card layout,
 * lets the holder set up its right-side view and tags the view with it. bindView moves the account
 * icon to the right and builds the content text with the author's name and highlight words in
 * blue. It then fills the title and content, makes the card open the notification through
 * ESNUIRouter, and shows a detail link only when the router allows it.
 */
package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseMessageRow;
import com.galnovex.sns.im.adapter.chat.MessageEnum;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.entity.esnnotify.ESNSrcData;
import com.galnovex.sns.im.listener.ChatAdapterOpertionListener;
import com.galnovex.sns.im.manager.ESNUIRouter;

/**
 * 应用订阅消息
 */
public class OpPubMessageRow extends BaseMessageRow {
	public OpPubMessageRow(Context context,
			ChatAdapterOpertionListener messageListener) {
		super(context, messageListener);
	}

	@Override
	public View getView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.chat_item_app_notify_op, parent, false);
			OpPubMessageViewHolder holder = new OpPubMessageViewHolder(
					convertView);
			holder.initRightView(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

	@Override
	public View bindView(View convertView, final YYMessage yyMessage) {
		Object tag = convertView.getTag();
		if (tag instanceof OpPubMessageViewHolder) {
			OpPubMessageViewHolder holder = (OpPubMessageViewHolder) tag;
			// Any exception ends the rest of the bind; the title, content, click target and link
			// are then cleared so nothing from an earlier bind remains.
			try {
				// 应用通知公众号靠右显示
				holder.icon1.setVisibility(View.GONE);
				holder.icon2.setVisibility(View.VISIBLE);
				// The holder's imagePhoto now refers to icon2, the right-side icon made visible
				// above, instead of the hidden left one.
				holder.imagePhoto = holder.icon2;
				ESNSrcData esnSrcData = yyMessage.getChatContent()
						.getEsnSrcData();
				// The author is looked up by the numeric author id, turned into a string.
				YYUser author = YYIMChatManager.getInstance().queryUser(
						String.valueOf(esnSrcData.getAuthorid()));
				String contentStr = esnSrcData.getContent();
				SpannableStringBuilder sp = new SpannableStringBuilder(
						contentStr);
				// 如果是系统消息不改变颜色
				if (!author.getId().equals("0")) {
					// For an author whose id is not "0", the name is put in front and highlighted:
					// author Admin with content "posted a note" gives "Admin posted a note", with
					// Admin in blue_normal.
					contentStr = author.getName() + " " + contentStr;
					SpannableStringBuilder ss = new SpannableStringBuilder(
							contentStr);
					sp = ContentParser.getHighLightString2(ss, contentStr,
							author.getName(), getContext().getResources()
									.getColor(R.color.blue_normal));
				}
				// 设置列表亮色文字
				if (!TextUtils.isEmpty(esnSrcData.getHighlight())) {
					// The highlight string is split on a literal '|' (escaped for the regex), so
					// "a|b" marks both a and b; each pass feeds the span built so far back into
					// getHighLightString2, together with the prefixed text.
					String[] highLightArray = esnSrcData.getHighlight().split(
							"\\|");
					for (String highLight : highLightArray) {
						highLight = TextUtils.isEmpty(highLight) ? "" : highLight;
						sp = ContentParser.getHighLightString2(
								sp,
								contentStr,
								highLight,
								getContext().getResources().getColor(
										R.color.blue_normal));
					}
				}
				holder.title.setText(esnSrcData.getTitle());
				holder.content.setText(sp);
				holder.card.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 1.进入拦截
						if (onInterceptChildTouchEvent(yyMessage, true)) {

							ESNUIRouter.getInstance().viewPageOnRoute(
									getContext(), yyMessage);
						}
					}
				});

				// When the router cannot show details for this data, the link and its separator
				// line are hidden.
				if (!ESNUIRouter.getInstance().canViewEsnDetail(esnSrcData)) {
					holder.link.setVisibility(View.GONE);
					holder.linkLine.setVisibility(View.GONE);
				} else {
					String btnStr;
					// An empty detail button label falls back to the im_view_detail string.
					if (TextUtils.isEmpty(esnSrcData.getDetailBtn())) {
						btnStr = getContext().getString(R.string.im_view_detail);
					} else {
						btnStr = esnSrcData.getDetailBtn();
					}
					holder.link.setText(btnStr);
					holder.link.setVisibility(View.VISIBLE);
					holder.linkLine.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				holder.title.setText("");
				holder.content.setText("");
				holder.card.setOnClickListener(null);
				holder.link.setVisibility(View.GONE);
				holder.linkLine.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public int getRowType() {
		return MessageEnum.APP_OP_PUBACCOUNT_MESSAGE.ordinal();
	}
}
