/*
 * Holds the image, address text and tappable container views of one location row, looked up once
 * from the inflated layout so that binding can skip repeated view searches.
 */
package com.galnovex.sns.im.adapter.combine.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.combine.BaseCombineRowHolder;

/**
 * 合并消息-->位置消息的ViewHolder
 */
public class LocationCombineHolder extends BaseCombineRowHolder {
	public ImageView image;
	public TextView locationDesc;
	public View container;

	public LocationCombineHolder(View view) {
		super(view);
		this.image = (ImageView) view.findViewById(R.id.location);
		this.locationDesc = (TextView) view.findViewById(R.id.location_desc);
		this.container = view.findViewById(R.id.container);
	}
}
