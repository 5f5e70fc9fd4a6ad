/*
 * Holds the views of an address search result: the round icon, name, telephone and department. The
 * telephone text goes into the search_result_msg view, which other holders use for their subtitle
 * or info.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;
import com.galnovex.chaoke.base.esn.view.CircleImageView;

public class AddressSearchViewHolder extends BaseSearchViewHolder {
    public CircleImageView icon;
    public TextView name;
    public TextView telephone;
    public TextView department;

    public AddressSearchViewHolder(View view) {
        super(view);
        icon = (CircleImageView) view.findViewById(R.id.search_result_icon);
        name = (TextView) view.findViewById(R.id.search_result_name);
        telephone = (TextView) view.findViewById(R.id.search_result_msg);
        department = (TextView) view.findViewById(R.id.search_result_department);
    }
}
