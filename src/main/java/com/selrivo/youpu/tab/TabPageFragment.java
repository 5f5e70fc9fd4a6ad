/*
 * A tab page fragment that shows only its base class's empty view, with a tip that includes its
 * "position" argument. Its refresh, item-click and cache hooks do nothing, and getDataFromCache
 * reports that no cached data was used.
 */
package com.selrivo.youpu.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galnovex.chaoke.base.esn.TabFragment;

public class TabPageFragment extends TabFragment {

    public TabPageFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle becomes the fragment's arguments; onCreateView reads "position" from it.
     */
    public static TabPageFragment newInstance(Bundle bundle) {
        TabPageFragment fragment = new TabPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The empty view is forced visible, since this page loads no list data.
        mEmptyView.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        // The position defaults to 0 when the bundle has no "position" key. For example, position
        // 2 gives a tip that includes 2.
        mEmptyView.setTipText("这是第"+bundle.getInt("position",0)+"个Fragment");
        return  view;
    }

    @Override
    protected void pullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void pullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected boolean getDataFromCache() {
        return false;
    }

    @Override
    protected void itemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void saveDataToCache() {

    }
}
