package com.selrivo.youpu.app.toutiao.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row views of the channel page adapters.
 */
class ViewHolder {
	ImageView image;
	TextView title;
	TextView detail;
	TextView time;
	TextView from;
	TextView wechatNo;
	ImageView moreOperate;
}
