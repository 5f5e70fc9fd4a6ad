/*
 * Holds the date, digest, cover image, title and clickable content container of a single-article
 * row, all looked up once when the row is inflated.
 */
package com.galnovex.sns.im.adapter.chat.pubaccount;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
* 单图文消息类型
*
*/
public class SinglePubRowViewHolder extends BaseRowViewHolder {

	TextView textDate;
	TextView pubMessageDigist;
	ImageView pubMessageIcon;
	TextView pubMessageTitle;
	View pubMessageContent;

	/**
	 * No super(parentView) call appears here, so BaseRowViewHolder's no-argument constructor runs
	 * before these lookups.
	 */
	public SinglePubRowViewHolder(View parentView) {
		pubMessageDigist = (TextView) parentView
				.findViewById(R.id.chat_pubaccount_digst);
		pubMessageIcon = (ImageView) parentView
				.findViewById(R.id.chat_pubaccount_img);
		pubMessageTitle = (TextView) parentView
				.findViewById(R.id.chat_pubaccount_title);
		pubMessageContent = parentView
				.findViewById(R.id.chat_pubaccount_content);
		textDate = (TextView) parentView.findViewById(R.id.chat_item_date);
	}
}
