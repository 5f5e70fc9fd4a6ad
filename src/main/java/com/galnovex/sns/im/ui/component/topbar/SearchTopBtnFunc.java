package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.View;

import com.galnovex.sns.im.R;

/**
 * A search icon on the top bar; a tap starts the host's search.
 */
public class SearchTopBtnFunc extends BaseTopImageBtnFunc {

    public SearchTopBtnFunc(Activity activity) {
        super(activity);
    }

    @Override
    public int getFuncId() {
        return R.id.search_top_btn;
    }

    @Override
    public int getFuncIcon() {
        return R.drawable.im_topbar_search;
    }

    @Override
    public void onclick(View view) {
        getActivity().onSearchRequested();
    }
}
