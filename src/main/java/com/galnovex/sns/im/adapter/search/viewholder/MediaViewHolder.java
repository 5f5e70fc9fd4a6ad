/*
 * Holds the views of a media or file search result. It looks them up with the file_* ids, not the
 * search_result_* ids the other holders use, so it needs a layout with those ids.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class MediaViewHolder extends BaseSearchViewHolder {
    public ImageView icon;
    public TextView name;
    public TextView date;
    public TextView author;

    public MediaViewHolder(View view) {
        super(view);
        icon = (ImageView)view.findViewById(R.id.file_icon);
        name = (TextView) view.findViewById(R.id.file_title);
        date = (TextView)view.findViewById(R.id.file_date);
        author = (TextView)view.findViewById(R.id.file_author);
    }
}
