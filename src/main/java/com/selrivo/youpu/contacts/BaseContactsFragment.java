/*
 * Provides the shared base for contact list fragments that run in either browse or select mode.
 * `onCreate` reads the mode, initial and new selected ids, keyword and search-visibility flag from
 * the arguments, then overrides them with `selectDatas` if it was set before `onCreate`.
 * `onCreateView` inflates the layout only once and wires the list, empty view and search view.
 * Search input goes to the `searchTextChanged` and `searchBtnClicked` hooks, which are empty here
 * for subclasses to override. There are also helpers for caching responses in files named by the
 * MD5 of a key, for checking and parsing responses, and for the progress dialog and empty view.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.base.BaseContactsSelectFragment;
import com.selrivo.youpu.view.SearchView;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MD5Util;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.PullRefreshIndexableListView;
import com.galnovex.chaoke.base.esn.view.SelectAllView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 此类是通讯录基类
 */
public abstract class BaseContactsFragment extends BaseContactsSelectFragment implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * 通讯录浏览模式
	 **/
	public static final int CONTACTS_MODE_BROWSE = 0;
	/**
	 * 通讯录选择模式
	 */
	public static final int CONTACTS_MODE_SELECT = 1;

	/**
	 * 关键字
	 */
	public static final String EXTRA_KEYWORD = "extra_search_str";
	/**
	 * 初始选项
	 */
	public static final String EXTRA_INIT_SELECTED_IDS = "extra_init_selected_ids";
	/**
	 * 新选项
	 */
	public static final String EXTRA_NEW_SELECTED_IDS = "extra_new_selected_ids";
	/**
	 * 已选项
	 */
	public static final String EXTRA_SELECTED_IDS = "selected_ids";
	/**
	 * 浏览或者选择模式
	 */
	public static final String EXTRA_MODE = "mode";
	/** 是否显示头像右下角选择框 */
	public static final String EXTRA_SHOW_SELECT_IMG = "extra_show_select_img";

	/**
	 * 是否显示搜索框
	 */
	public static final String EXTRA_SHOW_SEARCH = "extra_show_search";

	/**
	 * Defaults to browse mode when neither the arguments nor `selectDatas` supply a mode.
	 */
	protected int mMode = CONTACTS_MODE_BROWSE;
	protected AdapterView.OnItemClickListener onItemClickListener;
	protected View.OnClickListener onClickListener;
	protected List<String> mInitSelectIds;
	protected List<String> mNewSelectIds;
	protected String mSearchStr;
	private boolean mShowSearch;
	protected View rootView;
	protected PullRefreshIndexableListView listView;
	public EmptyView mEmptyView;
	protected SearchView searchView;
	/**
	 * Looked up in `onCreateView`; this class does not use it further.
	 */
	protected SelectAllView selectAllView;
	private String cachePath;
	protected IProgressDialog progressDialog;
	protected MAsyncTask task;
	/**
	 * When set through `setSelectDatas` before `onCreate`, its values take precedence over the
	 * fragment arguments.
	 */
	protected ContactsSelectDatas selectDatas;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each callback is taken from the host only if the host implements that interface;
		// otherwise it stays null.
		if (activity instanceof IProgressDialog) {
			this.progressDialog = (IProgressDialog) activity;
		}
		if (activity instanceof AdapterView.OnItemClickListener) {
			this.onItemClickListener = (AdapterView.OnItemClickListener) activity;
		}
		if (activity instanceof View.OnClickListener) {
			this.onClickListener = (View.OnClickListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = this.getArguments();
		if (args != null) {
			mMode = args.getInt(EXTRA_MODE, CONTACTS_MODE_BROWSE);
			mInitSelectIds = args.getStringArrayList(EXTRA_INIT_SELECTED_IDS);
			mNewSelectIds = args.getStringArrayList(EXTRA_NEW_SELECTED_IDS);
			mSearchStr = args.getString(EXTRA_KEYWORD);
			mShowSearch = args.getBoolean(EXTRA_SHOW_SEARCH);
		}
		// Applied after the arguments, so every one of these five fields comes from `selectDatas`
		// whenever it is present.
		if (selectDatas != null) {
			mMode = selectDatas.getModel();
			mInitSelectIds = selectDatas.getInitSelectIds();
			mNewSelectIds = selectDatas.getNewSelectIds();
			mSearchStr = selectDatas.getSearchStr();
			mShowSearch = selectDatas.isShowSearch();
		}
		this.cachePath = StorageUtil.getReservedStoragePath(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		// The last path segment of the reserved pictures directory is replaced, so a path such as
		// "x/Pictures" becomes "x/documents".
		this.cachePath = cachePath.substring(0, cachePath.lastIndexOf(File.separator)) + File.separator + "documents";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the default `R.layout.contacts`; subclasses can call the four-argument overload
		// with another layout.
		return this.onCreateView(inflater, container, savedInstanceState, R.layout.contacts);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutId) {
		// The view is inflated and wired only on the first call. Later calls return the same
		// `rootView`, so later `layoutId` values are ignored.
		if (rootView == null) {
			rootView = inflater.inflate(layoutId, container, false);
			listView = (PullRefreshIndexableListView) rootView.findViewById(R.id.list);
			listView.setOnRefreshListener(this);
			listView.setOnItemClickListener(this);
			mEmptyView = (EmptyView) rootView.findViewById(R.id.empty);
			mEmptyView.setIndicatorVisibility(View.GONE);
			mEmptyView.setActionBtnVisibility(View.GONE);
			searchView = (SearchView) rootView.findViewById(R.id.search_view);
			selectAllView = (SelectAllView) rootView.findViewById(R.id.sav_select_all);
			// A preset keyword fills the search view and runs `searchBtnClicked` immediately,
			// before this method returns. An override may rely only on the views assigned above
			// this point.
			if (!TextUtils.isEmpty(mSearchStr)) {
				searchView.setVisibility(View.VISIBLE);
				searchView.setText(mSearchStr);
				this.searchBtnClicked(mSearchStr);
			} else {
				searchView.setVisibility(View.GONE);
			}
			SearchView.SearchListener listener = new SearchView.NoOpSearchListener() {
				@Override
				public void onQueryChanged(String query) {
					// Spaces are stripped before the keyword reaches the subclass hooks.
					BaseContactsFragment.this.searchTextChanged(query.replaceAll(" ", ""));
				}

				@Override
				public void onSearchSubmitted(String query) {
					Util.hideInputMethod(getActivity());
					BaseContactsFragment.this.searchBtnClicked(query.replaceAll(" ", ""));
				}
			};
			searchView.setSearchListener(listener);
			// The flag forces the search view visible even when no keyword was given.
			if (mShowSearch) {
				searchView.setVisibility(View.VISIBLE);
			}
		}
		return rootView;
	}

	/**
	 * Called on every text change with the space-stripped query; it does nothing unless
	 * overridden.
	 */
	protected void searchTextChanged(String keyword) {
	}

	/**
	 * Called on submit and for a preset keyword; it does nothing unless overridden.
	 */
	protected void searchBtnClicked(String searchStr) {
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	/**
	 * Pulling up only refreshes the label with the current date and time; no data is loaded here.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface req) {
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface req, String response) {
		// The dialog is dismissed only while the activity exists and the host provided a dialog.
		if (isActivityExist() && this.progressDialog != null) {
			this.progressDialog.dismissProgressDialog();
		}
	}

	// 缓存文件名为cacheKey的MD5值
	protected void saveResultToLocal(String response, String cacheKey) {
		// Hashing the key gives a fixed-form file name whatever characters the key contains.
		String fileName = MD5Util.getMD5Str(cacheKey);
		FileUtil.writeFile(cachePath + "/" + fileName, false, response);
	}

	protected String getResultByUrl(String cacheKey) {
		String fileName = MD5Util.getMD5Str(cacheKey);
		String filePath = cachePath + "/" + fileName;
		// The cache directory is created here on read if missing, and `saveResultToLocal` writes
		// into that same directory.
		File file = new File(cachePath);
		if (!file.exists())
			file.mkdirs();
		String response = FileUtil.readFile(filePath);
		return response;
	}

	/**
	 * 验证后台返回结果是否合法
	 * 
	 * @param response
	 *            返回数据
	 * @return true 合法, false 不合法
	 */
	protected boolean verifyIsLegal(String response) {
		// An empty response is rejected; otherwise only an error code equal to the string "0"
		// counts as legal.
		if (TextUtils.isEmpty(response)) {
			return false;
		} else {
			if ("0".equals(GsonUtils.getJmodel(response, null).getError_code())) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected List<UserData> parserResult(String response) throws JSONException {
		List<UserData> datas = new ArrayList<UserData>();
		// Throws `JSONException` if the response is not a JSON array. `optJSONObject` returns null
		// for a non-object element, and that null is passed to `UserData.newInstance`.
		JSONArray array = new JSONArray(response);
		for (int i = 0; i < array.length(); i++)
			datas.add(UserData.newInstance(array.optJSONObject(i)));

		return datas;
	}

	public PullToRefreshListView getListView() {
		return listView;
	}

	protected void showProgressDialog() {
		if (null != progressDialog)
			progressDialog.showProgressDialog(R.string.loading_hardly);
	}

	protected void dismissProgressDialog() {
		if (null != progressDialog)
			progressDialog.dismissProgressDialog();
	}

	protected void setSelectDatas(ContactsSelectDatas selectDatas) {
		this.selectDatas = selectDatas;
	}

	protected ContactsSelectDatas getSelectDatas() {
		return selectDatas;
	}

	protected void setEmptyViewVisibility(List datas, int mode, String keyWord) {
		// The empty view appears only in select mode with no data; browse mode always hides it.
		if ((datas == null || datas.size() == 0) && mode == CONTACTS_MODE_SELECT) {
			// With a keyword, it shows the HTML no-result message; without one, it shows the
			// no-contact tip and image.
			if (!TextUtils.isEmpty(keyWord)) {
				mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, keyWord)));
			} else {
				mEmptyView.setTipText(getString(R.string.no_contact_tip));
				mEmptyView.setTipImage(R.drawable.none_persion);
			}
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}
}
