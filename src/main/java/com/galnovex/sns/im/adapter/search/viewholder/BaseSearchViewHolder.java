/*
 * Base for each search result holder shown here. It keeps the divider view found by
 * last_item_divide, which is null when the layout lacks that id.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;

import com.galnovex.sns.im.R;

public class BaseSearchViewHolder {
    public View divede;

    public BaseSearchViewHolder(View view) {
        this.divede = view.findViewById(R.id.last_item_divide);
    }
}
