/*
 * Binds and handles clicks exactly as ImageAdapter does. Only createView differs: it inflates
 * favorite_big_width_image_item and tags the view with an ImageHolder, so the inherited bindView
 * still recognizes the row.
 */
package com.selrivo.youpu.fav.adapter.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrivo.youpu.R;

/**
 * 收藏类型中的宽图片类型
 * 
 */
public class WideImageAdapter extends ImageAdapter {

	public WideImageAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// inflate the layout
			convertView = inflater.inflate(R.layout.favorite_big_width_image_item, parent, false);
			ImageHolder holder = new ImageHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}

}
