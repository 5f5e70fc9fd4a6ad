/*
 * Searches for a single friend to add by a typed key and shows the matches. When a query is
 * submitted, the key is stripped of spaces and sent to `FriendManager`: a key containing "@" goes
 * as an email, and any other key goes as a one-element phone list. Both paths report to the shared
 * `callback`, which either loads the adapter or shows the empty view with a prompt or a no-result
 * message. `onCreateView` must run before `onActivityCreated`, because the search listener needs
 * `searchView`. Item clicks are passed on to the host activity when it implements the click
 * listener.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.adapter.AddContactFriAdapter;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加好友
 */
public class AddContactFriendFragment extends Fragment implements AdapterView.OnItemClickListener {
	private PullRefreshIndexableListView listView;
	private EmptyView mEmpty;
	private AddContactFriAdapter mAdapter;
	private SearchView searchView;
	/**
	 * Set in `onAttach` only when the host activity implements the listener; otherwise it stays
	 * null and `onItemClick` drops clicks.
	 */
	AdapterView.OnItemClickListener mListener;
	/**
	 * The raw submitted query, spaces kept, which `getEmptyText` puts into the no-result message.
	 */
	private String mSearchStr;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AdapterView.OnItemClickListener) {
			this.mListener = (AdapterView.OnItemClickListener) activity;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Attached here because `searchView` is assigned in `onCreateView`, which has already run
		// by this point.
		SearchView.SearchListener listener = new SearchView.NoOpSearchListener() {
			@Override
			public void onQueryChanged(String query) {
			}

			@Override
			public void onSearchSubmitted(String query) {
				Util.hideInputMethod(getActivity());
				mSearchStr = query;
				searchBtnClicked(query.replace(" ", ""));
			}

			@Override
			public void onSearchCleared() {
				// Clearing resets the screen to the initial prompt and empties any previous
				// results.
				if (null != mAdapter){
					mEmpty.setTipTextId(R.string.search_content);
					mEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
				}
			}

		};
		searchView.setSearchListener(listener);
	}

	/**
	 * The text depends on what is currently in the search field, not on the last result. An empty
	 * or blank field gives the plain prompt; otherwise the no-result string is formatted with
	 * `mSearchStr` and parsed as HTML.
	 */
	private CharSequence getEmptyText() {
		CharSequence emptyText;
		if (TextUtils.isEmpty(searchView.getText().toString().trim()))
			emptyText = getString(R.string.search_content);
		else {
			String tmpStr = getString(R.string.no_search_content, mSearchStr);
			emptyText = Html.fromHtml(tmpStr);
		}

		return emptyText;
	}

	public void searchBtnClicked(String searchKey) {
		String key = searchKey.replace(" ", "");
		// A query of only spaces ends up empty here, so it shows a toast and sends no request.
		if (TextUtils.isEmpty(key)) {
			ToastUtil.showShortToast(getContext(), R.string.input_search_content);
		} else if (key.contains("@")) {
			// 邮箱
			FriendManager.getInstance().queryFriendsByPhonesOrEmail(null, key, callback);
		} else {
			// A phone search sends a list holding the single key and a null email, the reverse of
			// the email call above.
			List<String> phones = new ArrayList<>();
			phones.add(key);
			FriendManager.getInstance().queryFriendsByPhonesOrEmail(phones, null, callback);
		}
	}

	/**
	 * Both query paths share this callback, so each answer replaces whatever the list showed
	 * before.
	 */
	ResultCallback<List<FriendData>> callback = new ResultCallback<List<FriendData>>() {
		@Override
		public void onResult(int resultCode, List<FriendData> obj) {
			handleResult(resultCode, obj);
		}

		public void handleResult(int resultCode, List<FriendData> datas) {
			// A result code of 1 with a non-empty list is the only case that shows the list; any
			// other code and an empty list both fall through to the same empty-view handling.
			if (resultCode == 1) {
				if (null != datas && datas.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					mEmpty.setVisibility(View.GONE);
					mAdapter.setData(datas);
				} else{
					mEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					mEmpty.setTipText(getEmptyText());
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
				}
			} else {
				mEmpty.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				mEmpty.setTipText(getEmptyText());
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in `onCreate` so the adapter already exists when `onCreateView` attaches it and
        // when results arrive.
        mAdapter = new AddContactFriAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.contact_friend_list, container, false);
    	searchView = (SearchView) rootView.findViewById(R.id.ll_contacts_search);
    	mEmpty = (EmptyView) rootView.findViewById(R.id.empty);
    	listView = (PullRefreshIndexableListView) rootView.findViewById(R.id.list);
    	// Pull-to-refresh and fast scroll are both turned off, since results come only from an
    	// explicit search.
    	listView.setMode(PullToRefreshBase.Mode.DISABLED);
    	listView.getRefreshableView().setFastScrollEnabled(false);
    	listView.setOnItemClickListener(this);
    	listView.setAdapter(mAdapter);
    	
    	return rootView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored when the host activity did not supply a listener.
		if (null != mListener){
			mListener.onItemClick(parent, view, position, id);
		}
	}
}
