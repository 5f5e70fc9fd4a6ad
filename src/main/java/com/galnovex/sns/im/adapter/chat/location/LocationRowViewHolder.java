/*
 * Caches the map image and address text views found in a location row layout. Each bind then reads
 * them through the view's tag instead of looking them up again.
 */
package com.galnovex.sns.im.adapter.chat.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.adapter.chat.BaseRowViewHolder;

/**
 * Description：   地址消息-holder<br>
 */

public class LocationRowViewHolder extends BaseRowViewHolder{

    ImageView locationImage;
    TextView locationAddress;


    public LocationRowViewHolder(final View convertView) {
        super(convertView);
        locationImage = (ImageView) convertView.findViewById(R.id.chat_item_location);
        locationAddress = (TextView) convertView.findViewById(R.id.chat_item_location_text);
    }
}
