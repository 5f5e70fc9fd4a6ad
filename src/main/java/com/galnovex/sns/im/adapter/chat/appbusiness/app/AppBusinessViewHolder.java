/*
 * Caches the views of an app business card so each row looks them up once, at inflation. Both the
 * plain and the shared card rows bind into these public fields. A field stays null when the
 * inflated layout has no view with that id.
 */
package com.galnovex.sns.im.adapter.chat.appbusiness.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

public class AppBusinessViewHolder extends BaseRowViewHolder {

	public TextView	title;
	public TextView	content;
	public ImageView appIcon;
	public TextView fromName;
	public View card;
	public TextView link;
	public ImageView maskImg;

	public AppBusinessViewHolder(View base) {
		super(base);
		title = (TextView) base.findViewById(R.id.app_business_title);
		content = (TextView) base.findViewById(R.id.app_business_content);
		appIcon = (ImageView) base.findViewById(R.id.app_business_icon);
		// card is the clickable container, and the bind code attaches the click listeners to it.
		card = base.findViewById(R.id.chat_item_app_business);
		link = (TextView) base.findViewById(R.id.app_business_link);
		fromName = (TextView) base.findViewById(R.id.from_name);
		maskImg = (ImageView) base.findViewById(R.id.chat_mask_img);
	}
}
