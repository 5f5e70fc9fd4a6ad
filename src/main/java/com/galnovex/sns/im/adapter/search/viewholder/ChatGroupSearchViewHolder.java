/*
 * Holds the views of a chat group search result: icon, name, and a subtitle drawn in the
 * search_result_msg view. Any id missing from the layout leaves its field null.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class ChatGroupSearchViewHolder extends BaseSearchViewHolder {
    public ImageView icon;
    public TextView name;
    public TextView subtitle;

    public ChatGroupSearchViewHolder(View view) {
        super(view);
        icon = (ImageView)view.findViewById(R.id.search_result_icon);
        name = (TextView)view.findViewById(R.id.search_result_name);
        subtitle = (TextView)view.findViewById(R.id.search_result_msg);
    }
}
