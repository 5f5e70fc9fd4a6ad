/*
 * Holds the views of an application notification card: title, content text, the clickable card,
 * the detail link with its separator, and two photo views, all looked up once from the inflated
 * row.
 */
package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 应用订阅ViewHolder<br/>
 */
public class OpPubMessageViewHolder extends BaseRowViewHolder {

	public TextView title;
	public TextView content;
	public View card;
	public TextView link;
	public View linkLine;

	/**
	 * OpPubMessageRow hides icon1 and shows icon2, which places the account icon on the right.
	 */
	ImageView icon1;
	ImageView icon2;

	public OpPubMessageViewHolder(View parentView) {
		super(parentView);
		title = (TextView) parentView.findViewById(R.id.app_notify_title);
		content = (TextView) parentView.findViewById(R.id.app_notify_content);
		card = parentView.findViewById(R.id.chat_item_app_notify);
		link = (TextView) parentView.findViewById(R.id.app_notify_link);
		linkLine = parentView.findViewById(R.id.app_notify_line);
		icon2 = (ImageView) parentView.findViewById(R.id.chat_item_photo2);
		icon1 = (ImageView) parentView.findViewById(R.id.chat_item_photo);
	}
}
