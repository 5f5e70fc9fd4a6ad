/*
 * A screen that fills a TabHorizontalScrollView with tab pages. The activity acts as the tab
 * callback, and each requested page is a TabPageFragment labelled with its position.
 */
package com.selrivo.youpu.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;

public class TabTestActivity extends MFragmentActivity2 implements TabCallBack {
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tab_test);
        TabHorizontalScrollView tabHorizontalScrollView = (TabHorizontalScrollView) findViewById(R.id.tab_listView);
        // This activity is passed as the TabCallBack, so the scroll view gets each page from
        // initFragment.
        tabHorizontalScrollView.initTab(null,getSupportFragmentManager(),this);
    }

    @Override
    public Fragment initFragment(int position, int id) {
        Bundle bundle = new Bundle();
        // The position is stored under "position", the key TabPageFragment reads in onCreateView.
        bundle.putInt("position",position);
        return TabPageFragment.newInstance(bundle);
    }
}
