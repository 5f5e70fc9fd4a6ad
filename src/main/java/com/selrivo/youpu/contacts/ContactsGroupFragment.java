/*
 * Shows a searchable, pull-to-refresh indexed contact list whose mode, preset search text and
 * selected ids are read from a ContactsSelectDatas object given before onCreate. Search input has
 * its spaces removed, repeated events are dropped, and the result goes to two hook methods that do
 * nothing here, so subclasses supply the search behaviour. List taps go to a listener taken from
 * the host activity or set directly. Responses can be cached as files named by the MD5 of a key
 * string, in a "documents" folder next to the pictures storage folder, and are accepted only when
 * their error code is "0".
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.base.BaseContactsSelectFragment;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.data.SelectGroupData;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.InputMethodUtil;
import com.galnovex.chaoke.base.esn.util.MD5Util;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;

import java.io.File;
import java.util.List;

/**
 * 通信录基类 / 选择通信录
 */
public class ContactsGroupFragment extends BaseContactsSelectFragment implements AdapterView.OnItemClickListener {

	public static final int MODEl_BROWSE = 0;

	/**
	 * Stays MODEl_BROWSE unless setSelectDatas supplied another mode before onCreate.
	 */
	protected int mModel = MODEl_BROWSE;
	protected View rootView;
	protected PullRefreshIndexableListView refreshLv;
	protected EmptyView mEmptyView;
	protected String mSearchStr;
	protected List<String> mInitSelectIds;
	protected List<String> mNewSelectIds;
	protected IProgressDialog progressDialog;
	protected EditText etSearch;
	/**
	 * Last space-free query passed to searchTextChanged, kept only to filter out repeated change
	 * events.
	 */
	private String mLastSearchKeyword;

	protected ContactsSelectDatas selectDatas;
	protected SearchView searchView;

	/**
	 * onAttach sets this only when the activity implements the interface, and then replaces any
	 * listener set earlier through setOnItemClickListener.
	 */
	AdapterView.OnItemClickListener mListener; // 将onItemClick往上抛
	private SelectGroupData.SelectCategory selectGrpup;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof IProgressDialog) {
			// When the activity does not implement IProgressDialog this stays null, and the show
			// and dismiss methods do nothing.
			progressDialog = (IProgressDialog) activity;
		}
		if (activity instanceof AdapterView.OnItemClickListener) {
			mListener = (AdapterView.OnItemClickListener) activity;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传递参数
		if (selectDatas != null) {
			// Runs only when setSelectDatas was called before onCreate; otherwise the search text
			// and both id lists stay null.
			mModel = selectDatas.getModel();
			mSearchStr = selectDatas.getSearchStr();
			mInitSelectIds = selectDatas.getInitSelectIds();
			mNewSelectIds = selectDatas.getNewSelectIds();
			selectGrpup = selectDatas.getSelectCategory();
		}
	}

	private String getCachePath(Context mContext) {
		String path = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		// Swaps the last path segment for "documents", so "/a/b/Pictures" becomes
		// "/a/b/documents".
		path = path.substring(0, path.lastIndexOf(File.separator)) + File.separator + "documents";
		return path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState, R.layout.contacts_group_fragment);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int resId) {
		// The view is inflated once and kept, so later calls return the same view and ignore a
		// different resId; a layout passed by a subclass needs the same view ids.
		if (rootView == null) {
			rootView = inflater.inflate(resId, container, false);
			searchView = (SearchView) rootView.findViewById(R.id.ll_contacts_search);
			etSearch = searchView.getEditText();
			mEmptyView = (EmptyView) rootView.findViewById(R.id.empty);
			mEmptyView.setIndicatorVisibility(View.GONE);
			mEmptyView.setActionBtnVisibility(View.GONE);
			refreshLv = (PullRefreshIndexableListView) rootView.findViewById(R.id.contats_all_lv);
			refreshLv.setOnItemClickListener(this);
			refreshLv.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Any scroll state change closes the soft keyboard, so it does not cover the
					// list.
					InputMethodUtil.hideInputMethod(getActivity());
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
			});

			if (getActivity() instanceof MFragmentActivity) {
				((MFragmentActivity) getActivity()).setProgressCancelable(true);
			}
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SearchView.SearchListener searchListener = new SearchView.NoOpSearchListener() {
			@Override
			public void onQueryChanged(String text) {
				// Spaces are removed, so "a b" and "ab" count as the same query.
				String searchStr = text.replace(" ", "");
				if (!StringUtil.equals(mLastSearchKeyword, searchStr)) { // 防止edittext内容改变多次触发事件
					// Also skips the event when both the new and the last query are empty, so
					// clearing an already empty box triggers no search.
					if (!(TextUtils.isEmpty(searchStr) && TextUtils.isEmpty(mLastSearchKeyword))) {
						mLastSearchKeyword = searchStr;
						searchTextChanged(searchStr);
					}

				}
			}

			@Override
			public void onSearchSubmitted(String queryText) {
				Util.hideInputMethod(getActivity());
				// Submitting does not update mLastSearchKeyword and fires even when the text is
				// unchanged.
				queryText = queryText.replace(" ", "");
				searchBtnClicked(queryText);
			}
		};
		searchView.setSearchListener(searchListener);
		// A preset search text opens the search box and runs the submit hook right away.
		if (!TextUtils.isEmpty(mSearchStr)) { // 输入框赋值
			searchView.setVisibility(View.VISIBLE);
			searchView.setText(mSearchStr);
			searchBtnClicked(mSearchStr);
		}
	}

	/**
	 * Empty hook; subclasses override it to run a submitted search.
	 */
	public void searchBtnClicked(String searchText) {
	}

	/**
	 * Empty hook; subclasses override it to filter as the user types.
	 */
	public void searchTextChanged(String queryText) {
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are dropped when no listener was found or set.
		if (mListener != null) {
			mListener.onItemClick(parent, view, position, id);
		}
	}

	// 将返回的结果放到file中
	protected void saveResultToLocal(String resultStr, String md5Path) {
		saveResultToLocal(resultStr, md5Path, null);
	}

	public void saveResultToLocal(String resultStr, String md5Path, Context mContext) {
		String filePath;
		// The file name is the MD5 of the key, so the same key, such as a request URL, always maps
		// to the same file, and each save overwrites it.
		String md5Str = MD5Util.getMD5Str(md5Path);
		String path = getCachePath(mContext == null ? getActivity() : mContext);
		filePath = path + "/" + md5Str;
		// This method does not create the cache folder itself; getResultByUrl does.
		FileUtil.writeFile(filePath, false, resultStr);
	}

	protected String getResultByUrl(String md5Path) {
		return getResultByUrl(md5Path, null);

	}

	public String getResultByUrl(String md5Path, Context mContext) {
		String filePath;
		String md5Str = MD5Util.getMD5Str(md5Path);
		String path = getCachePath(mContext == null ? getActivity() : mContext);
		filePath = path + "/" + md5Str;
		File dir = new File(path);
		// Creates the cache folder before reading, so later writes have a folder to go into.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return FileUtil.readFile(filePath);
	}

	protected boolean verifyIsLegal(String result) {
		// A null or empty response is rejected before it is parsed.
		if (TextUtils.isEmpty(result)) {
			return false;
		}
		// Only the exact string "0" counts as success; any other error code returns false.
		if ("0".equals(GsonUtils.getJmodel(result, null).getError_code())) {
			return true;
		}
		return false;
	}

	protected void showProgressDialog() {
		if (progressDialog != null) {
			progressDialog.showProgressDialog(R.string.loading_hardly);
		}
	}

	protected void showProgressDialog(String title) {
		if (progressDialog != null) {
			progressDialog.showProgressDialog(title);
		}
	}

	protected void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismissProgressDialog();
		}
	}

	/**
	 * Must be called before onCreate, because onCreate is the only place these values are copied
	 * out.
	 */
	public void setSelectDatas(ContactsSelectDatas selectDatas) {
		this.selectDatas = selectDatas;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only delegates; showing or hiding the fragment neither reloads the list nor clears the
		// search.
		super.onHiddenChanged(hidden);
	}

}
