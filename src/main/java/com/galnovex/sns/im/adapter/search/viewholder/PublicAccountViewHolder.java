/*
 * Holds the icon and name views of a public account search result. It uses the same ids as the
 * user and group holders.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class PublicAccountViewHolder extends BaseSearchViewHolder{
    public ImageView icon;
    public TextView name;

    public PublicAccountViewHolder(View view) {
        super(view);
        icon = (ImageView)view.findViewById(R.id.search_result_icon);
        name = (TextView)view.findViewById(R.id.search_result_name);
    }
}
