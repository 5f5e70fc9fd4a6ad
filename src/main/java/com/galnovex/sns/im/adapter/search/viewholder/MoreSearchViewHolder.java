/*
 * Holds the text view of a "more" row in search results.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class MoreSearchViewHolder extends BaseSearchViewHolder {
    public TextView more;

    public MoreSearchViewHolder(View view) {
        super(view);
        more = (TextView)view.findViewById(R.id.search_result_more);
    }
}
