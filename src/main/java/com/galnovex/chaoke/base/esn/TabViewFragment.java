/*
 * Base for list tabs. onCreateView inflates a layout holding a pull-to-refresh list, an empty view
 * and a header container, then routes pulls and item clicks to abstract hooks that subclasses
 * implement, along with the cache hooks. The view fields are null until onCreateView has run.
 */
package com.galnovex.chaoke.base.esn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galnovex.chaoke.base.esn.base.TabBaseFragment;
import com.galnovex.chaoke.base.esn.view.EmptyView;

public abstract class TabViewFragment extends TabBaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	protected PullToRefreshListView refreshListView;
	protected ListView mListView;
	protected EmptyView mEmptyView;
	protected RelativeLayout mHeadView;

	/**
	 * @see Fragment#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_tab, container,
				false);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.tab_listView);
		// BOTH lets the list be pulled down and up, so either onPullDownToRefresh or
		// onPullUpToRefresh can fire.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Item clicks are set on the inner ListView returned here, not on the pull-to-refresh
		// wrapper.
		mListView = refreshListView.getRefreshableView();
		mEmptyView = (EmptyView) view.findViewById(R.id.empty);
		mHeadView = (RelativeLayout) view.findViewById(R.id.head_view);
		refreshListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		return view;
	}

	public View addHeadView(int resId) {
		// Inflating against mHeadView gives the view its layout params without attaching it;
		// addView then adds it, and the view is returned for the caller to fill. This needs
		// onCreateView to have run.
		View v = LayoutInflater.from(getContext()).inflate(resId, mHeadView, false);
		mHeadView.addView(v);
		return v;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullDownToRefresh(refreshView);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pullUpToRefresh(refreshView);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		itemClick(parent, view, position, id);
	}

	protected abstract void itemClick(AdapterView<?> parent, View view, int position,
			long id);

	protected abstract boolean getDataFromCache();

	protected abstract void saveDataToCache();


	protected abstract void pullUpToRefresh(final PullToRefreshBase<ListView> refreshView);

	protected abstract void pullDownToRefresh(final PullToRefreshBase<ListView> refreshView);

}
