/*
 * Holds the date, cover image, cover title, article list and content container views of a mixed
 * public-account row, all looked up once when the row is inflated.
 */
package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * 
 * 混合应用订阅消息viewholder
 *
 */
public class MixedPubRowViewHolder extends BaseRowViewHolder {

	TextView textDate;
	View pubMixedMessageContent;
	ImageView pubMixedMessageIcon;
	ListView pubMixedMessageList;
	TextView pubMixedMessageTitle;

	/**
	 * No super(parentView) call appears here, so BaseRowViewHolder's no-argument constructor runs
	 * before these lookups.
	 */
	public MixedPubRowViewHolder(View parentView) {
		pubMixedMessageContent = parentView
				.findViewById(R.id.chat_pubaccount_mixed_content);
		pubMixedMessageIcon = (ImageView) parentView
				.findViewById(R.id.chat_pubaccount__mixed_img);
		pubMixedMessageList = (ListView) parentView
				.findViewById(R.id.chat_pubaccount_mixed_list);
		pubMixedMessageTitle = (TextView) parentView
				.findViewById(R.id.chat_pubaccount_mixed_title);
		textDate = (TextView) parentView.findViewById(R.id.chat_item_date);
	}
}
