/*
 * Holds the views of a message search result. Besides the name and date, it has two icon views,
 * and the message text is drawn in search_result_msg. Any view the layout lacks stays null.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class MessageSearchViewHolder extends BaseSearchViewHolder {
    public ImageView icon;
    public ImageView icon2;
    public TextView name;
    public TextView info;
    public TextView date;

    public MessageSearchViewHolder(View view) {
        super(view);
        icon = (ImageView)view.findViewById(R.id.search_result_icon);
        icon2 = (ImageView)view.findViewById(R.id.search_result_icon2);
        name = (TextView)view.findViewById(R.id.search_result_name);
        info = (TextView)view.findViewById(R.id.search_result_msg);
        date = (TextView)view.findViewById(R.id.search_result_date);;
    }
}
