/*
 * Holds the five views of one message row, looked up once by id so the adapter can rebind recycled
 * rows without further lookups.
 */
package com.galnovex.sns.im.adapter.grade;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class GradeViewHolder {

    ImageView icon;

    TextView title;

    TextView content;

    TextView time;

    TextView module;

    public GradeViewHolder(View convertView) {
        icon = (ImageView) convertView.findViewById(R.id.icon);
        title = (TextView) convertView.findViewById(R.id.recent_list_item_name);
        content = (TextView) convertView.findViewById(R.id.recent_list_item_msg);
        time = (TextView) convertView.findViewById(R.id.recent_list_item_time);
        // module is the section header that the adapter shows or hides for each row.
        module = (TextView) convertView.findViewById(R.id.module);
    }

}
