package com.galnovex.sns.im.adapter.combine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

/**
 * The views every combined-message row shares: the sender's name and avatar and the time. A
 * layout without one of them leaves that field null.
 */
public class BaseCombineRowHolder {
    public TextView name;
    public ImageView icon;
    public TextView time;

    public BaseCombineRowHolder(View view) {
        name = (TextView) view.findViewById(R.id.combine_item_name);
        icon = (ImageView) view.findViewById(R.id.combine_item_icon);
        time = (TextView) view.findViewById(R.id.combine_item_time);
    }
}
