package com.selrivo.youpu.app.toutiao.adapter;

import android.content.Context;

import com.selrivo.youpu.R;

/**
 * Text rows (title, time, source) of a channel page.
 */
public class AdAdapter extends NewsRowAdapter {

	public AdAdapter(Context context) {
		super(context, R.layout.toutiao_news_item2, false);
	}
}
