/*
 * Shows the device's phone contacts that are already registered friends, and lets the user filter
 * them locally. `onResume` calls `loadContacts`, which shows the cached friend list from
 * `DataCache`. If the cache is empty, it restarts a loader that reads a phone-to-name map.
 * `onLoadFinished` queries `FriendManager` in batches of phones. It renames each match to its
 * local contact name, merges all batches into one list, and caches and shows that list when the
 * last batch answers. A `ContentObserver` on the contacts provider clears the cache and the
 * adapter whenever contacts change, so the next load queries again. It is registered in `onCreate`
 * and unregistered in `onDestroy`.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.adapter.AddMobileFriAdapter;
import com.selrivo.youpu.contacts.adapter.ContactsFriendSectionIndexer;
import com.selrivo.youpu.contacts.biz.FriendManager;
import com.selrivo.youpu.contacts.util.FriendPhoneAsyncTaskLoader;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.ListUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;
import com.galnovex.sns.im.util.PingYinTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 手机联系人
 */
public class AddMobileFriendFragment extends Fragment implements LoaderManager.LoaderCallbacks<HashMap<String, String>>,
		AdapterView.OnItemClickListener {
	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`; the two calls must stay paired on
	 * the same instance.
	 */
	private AddMobileFriendFragment.ContactObserver mContentObserver;
	private PullRefreshIndexableListView listView;
	private EmptyView mEmpty;
	private AddMobileFriAdapter mAdapter;
	/**
	 * The last space-stripped key handled by `onQueryChanged`. It is used to skip repeated
	 * searches for the same text.
	 */
	private String mLastSearchKeyword;
	private SearchView searchView;
	AdapterView.OnItemClickListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof AdapterView.OnItemClickListener) {
			this.mListener = (AdapterView.OnItemClickListener) activity;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentObserver = new AddMobileFriendFragment.ContactObserver();
        // With `notifyForDescendants` set to true, changes under any contact URI below
        // `CONTENT_URI` also reach the observer.
        getActivity().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContentObserver);
        mAdapter = new AddMobileFriAdapter(getActivity());
        // The section indexer wraps the adapter and backs the fast-scroll index enabled in
        // `onCreateView`.
        ContactsFriendSectionIndexer<FriendData> sectionIndexer = new ContactsFriendSectionIndexer<>(mAdapter);
        mAdapter.setSectionIndexer(sectionIndexer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View rootView = inflater.inflate(R.layout.contact_friend_list, container, false);
    	searchView = (SearchView) rootView.findViewById(R.id.ll_contacts_search);
    	mEmpty = (EmptyView) rootView.findViewById(R.id.empty);
		// Hidden until `loadContacts` or `search` decides what to show.
		mEmpty.setVisibility(View.GONE);
    	listView = (PullRefreshIndexableListView) rootView.findViewById(R.id.list);
    	listView.setMode(PullToRefreshBase.Mode.DISABLED);

		listView.getRefreshableView().setFastScrollEnabled(true);
    	listView.setOnItemClickListener(this);
    	listView.setAdapter(mAdapter);
    	return rootView;
    }
    
    /**
     * A cache hit shows the list at once with no network call. A miss restarts loader 0, which
     * goes through `onCreateLoader` and the batch queries in `onLoadFinished`.
     */
    private void loadContacts() {
    	List<FriendData> datas = DataCache.getInstance().getFriendList();
		if (null != datas && datas.size() > 0) {
			mEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mAdapter.setData(datas);
		} else {
			// `restartLoader` discards any earlier loader with id 0, so contacts are read again
			// rather than reusing old results.
			getLoaderManager().restartLoader(0, null, this);
		}
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SearchView.SearchListener listener = new SearchView.NoOpSearchListener() {
			@Override
			public void onQueryChanged(String query) {
				// A search runs only when the key differs from the last one and the two are not
				// both empty. For example, "" after "" is skipped, while "" after "ab" runs
				// `search("")`, which shows the prompt.
				String key = query.replace(" ", "");
				if (!StringUtil.equals(mLastSearchKeyword, key)
						&& (!TextUtils.isEmpty(key) || !TextUtils.isEmpty(mLastSearchKeyword))) {
					mLastSearchKeyword = key;
					search(key);
				}
			}

			@Override
			public void onSearchSubmitted(String query) {
				Util.hideInputMethod(getActivity());
				// Submitting always searches, skipping the duplicate check, and does not update
				// `mLastSearchKeyword`.
				search(query.replace(" ", ""));
			}

			@Override
			public void onSearchCleared() {
				super.onSearchCleared();
				// Clearing the search restores the full list, from the cache or by reloading.
				loadContacts();
			}

		};
		searchView.setSearchListener(listener);
	}

    @Override
    public void onResume() {
    	super.onResume();
    	// This runs on every resume; after the first successful load, the cache makes it a plain
    	// adapter update.
    	loadContacts();
    }

	@Override
	public Loader<HashMap<String, String>> onCreateLoader(int id, Bundle args) {
		// The dialog is shown only when the host is an `MFragmentActivity`; `onLoadFinished` or
		// `onAllBatchesDone` dismisses it.
		FragmentActivity activity = getActivity();
		if (activity instanceof MFragmentActivity){
			((MFragmentActivity) activity).showProgressDialog(getString(R.string.please_wait_text));
		}
		return new FriendPhoneAsyncTaskLoader(getActivity(), false);
	}

	@Override
	public void onLoadFinished(Loader<HashMap<String, String>> loader, final HashMap<String, String> phoneNames) {
		// The activity is captured once, and every batch callback below uses this same reference.
		final Activity activity = getActivity();
		if (null != activity) {
			// A null or empty contact map leaves the adapter unchanged and only dismisses the
			// dialog.
			if (null != phoneNames && phoneNames.size() != 0) {
				final List<FriendData> friendDatas = new ArrayList<>();
				// The adapter is emptied before any batch is sent, so the list stays blank until
				// `onAllBatchesDone` sets the merged data.
				mAdapter.clear();
				List<String> phones = new ArrayList<>();
				for (String phone : phoneNames.keySet()) {
					phones.add(phone);
				}
				// 每次最多查询200条数据
				List<List<String>> pnList = ListUtil.groupListByQuantity(phones, 200);
				// The counter starts at the batch count and is shared by all batch callbacks. The
				// callback that brings it to zero runs `onAllBatchesDone` with the merged list.
				final AtomicInteger pending = new AtomicInteger(pnList.size());
				for (int i = 0; i < pnList.size(); i++) {
					// Whichever batch callback answers last caches the merged list, hands it to
					// the adapter and dismisses the dialog. Other batches append, and
					// dismiss the dialog on failure.
					if (i == pnList.size() - 1) {
						FriendManager.getInstance().queryFriendsByPhonesOrEmail(pnList.get(i), null,
								new ResultCallback<List<FriendData>>() {
									@Override
									public void onResult(int resultCode, List<FriendData> obj) {
										handleResult(resultCode, obj);
									}

									public void handleResult(int resultCode, List<FriendData> datas) {
										if (resultCode == 1) {
											if (null != datas && datas.size() > 0) {
												for (FriendData fd : datas) {
													// The name returned by the server is replaced with
													// the local contact name stored for that phone, and
													// the pinyin is recomputed from that name.
													fd.setUserName(phoneNames.get(fd.getPhone()));
													fd.setPinyin(PingYinTools.getPingYin(fd.getUserName()));
												}
												friendDatas.addAll(datas);
											}
										}
										// The counter drops on every answer, success or failure,
										// so a failed batch does not stop the merged list from
										// being shown.
										if (pending.decrementAndGet() == 0) {
											onAllBatchesDone(friendDatas, activity);
										}
									}
								});
					} else {
						FriendManager.getInstance().queryFriendsByPhonesOrEmail(pnList.get(i), null,
								new ResultCallback<List<FriendData>>() {
									@Override
									public void onResult(int resultCode, List<FriendData> obj) {
										handleResult(resultCode, obj);
									}

									public void handleResult(int resultCode, List<FriendData> datas) {
										if (resultCode == 1 && null != datas && datas.size() > 0) {
											for (FriendData fd : datas) {
												fd.setUserName(phoneNames.get(fd.getPhone()));
												fd.setPinyin(PingYinTools.getPingYin(fd.getUserName()));
											}
											friendDatas.addAll(datas);
										} else {
											// A failed or empty batch dismisses the dialog
											// straight away, while the other batches may still be
											// pending.
											if (activity instanceof MFragmentActivity) {
												((MFragmentActivity) activity).dismissProgressDialog();
											}
										}
										if (pending.decrementAndGet() == 0) {
											onAllBatchesDone(friendDatas, activity);
										}
									}
								});
					}
				}

			} else {
				if (activity instanceof MFragmentActivity) {
					((MFragmentActivity) activity).dismissProgressDialog();
				}
			}
		}
	}

	/**
	 * Run by whichever batch callback answers last: caches the merged list, hands it to the
	 * adapter and dismisses the dialog.
	 */
	private void onAllBatchesDone(List<FriendData> friendDatas, Activity activity) {
		// If every batch came back empty, the cache and the adapter are left as they were, but the
		// dialog is still dismissed.
		if (friendDatas.size() > 0) {
			DataCache.getInstance().setFriendList(friendDatas);
			mAdapter.setData(friendDatas);
		}
		if (activity instanceof MFragmentActivity) {
			((MFragmentActivity) activity).dismissProgressDialog();
		}
	}

	/**
	 * Filters only the cached friend list and makes no network call. If the cache is empty, the
	 * result is the empty view.
	 */
	private void search(String keyword) {
		List<FriendData> datas = DataCache.getInstance().getFriendList();
		List<FriendData> filterList = new ArrayList<>();
		// An empty keyword or an empty cache shows the empty view and leaves the adapter contents
		// untouched.
		if (TextUtils.isEmpty(keyword) || null == datas || datas.size() <= 0){
			mEmpty.setTipText(getEmptyText(keyword));
			mEmpty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}

		String lowerKeyword = keyword.toLowerCase();
		for (FriendData data : datas){
			// The phone is matched as a case-sensitive substring. The name, its full pinyin and
			// its pinyin initials are matched in lower case, so a keyword of "ZS" matches a name
			// whose initials are "zs".
			if (data.getPhone().contains(keyword)
					|| data.getUserName().toLowerCase().contains(lowerKeyword)
					|| (PingYinTools.getPingYin(data.getUserName())).toLowerCase().contains(lowerKeyword)
					|| (PingYinTools.getPinYinHeadChar(data.getUserName())).toLowerCase().contains(lowerKeyword)) {
				filterList.add(data);
			}
		}

		// `filterList` is never null here, so only its size decides between the list and the empty
		// view.
		if (null != filterList && filterList.size() > 0){
			mEmpty.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			mAdapter.setData(filterList);
		} else {
			mEmpty.setTipText(getEmptyText(keyword));
			mEmpty.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * The message depends on the current search field text: an empty field gives the prompt, and
	 * otherwise the no-result string is formatted with `keyword` and parsed as HTML.
	 */
	private CharSequence getEmptyText(String keyword) {
		CharSequence emptyText;
		if (TextUtils.isEmpty(searchView.getText().toString().trim()))
			emptyText = getString(R.string.search_content);
		else {
			String tmpStr = getString(R.string.no_search_content, keyword);
			emptyText = Html.fromHtml(tmpStr);
		}

		return emptyText;
	}

	@Override
	public void onLoaderReset(Loader<HashMap<String, String>> loader) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mListener){
			mListener.onItemClick(parent, view, position, id);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in `onCreate`.
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
	}

	private class ContactObserver extends ContentObserver {
		public ContactObserver() {
			// No Handler is given, so `onChange` is not delivered on the main thread; the adapter
			// is touched only through the main-thread post below.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Dropping the cache makes the next `loadContacts` restart the loader and query
			// friends again.
			DataCache.getInstance().setFriendList(null);
			YouPuApplication.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					mAdapter.clear();
				}
			});
		}
	}
}
