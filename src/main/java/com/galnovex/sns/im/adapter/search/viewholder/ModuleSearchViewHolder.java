/*
 * Holds the single text view of a module search result, found by search_result_module_text.
 */
package com.galnovex.sns.im.adapter.search.viewholder;

import android.view.View;
import android.widget.TextView;

import com.galnovex.sns.im.R;

public class ModuleSearchViewHolder extends BaseSearchViewHolder{
    public TextView module;

    public ModuleSearchViewHolder(View view) {
        super(view);
        module = (TextView) view.findViewById(R.id.search_result_module_text);
    }
}
