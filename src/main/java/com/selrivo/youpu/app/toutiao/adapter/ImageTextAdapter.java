package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;

import com.selrivo.youpu.R;

/**
 * Image rows (picture, title, time, source) of a channel page.
 */
public class ImageTextAdapter extends NewsRowAdapter {

	public ImageTextAdapter(Context context) {
		super(context, R.layout.toutiao_news_item1, true);
	}
}
