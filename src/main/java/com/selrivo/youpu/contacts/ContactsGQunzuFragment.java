/*
 * Lists teams in a pull-to-refresh list, fetched in pages of 30 through one of two paths chosen by
 * mUIType and mScope. requestQunzuList calls the group-list API for space mSpaceId with this
 * fragment as the callback; searchQunzus goes through TeamManager.searchTeam. Both store mPosition
 * and mSearchStr first, then hand the response to processResult, which replaces the list at
 * position 0 or appends otherwise and adjusts the empty view, header and pull mode. The unfiltered
 * first page from the API path is saved under its request URL and shown from there when the next
 * such request starts. A receiver registered in onCreate reloads the first page when groups change
 * and is unregistered in onDestroy. setLoadTeamAvatar is read in onCreate, setUIType from
 * onCreateView on, and setSpaceId by each list request.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.QunzuAdapter;
import com.selrivo.youpu.contacts.biz.TeamManager;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.QunzuData;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.core.YYIMDBNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsGQunzuFragment extends ContactsGroupFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String TAG = ContactsGQunzuFragment.class.getSimpleName();

	/**
	 * These values decide which fetch path is taken and whether the search bar shows.
	 */
	public static class UIType {
		/**
		 * 查看自己的团队
		 */
		public static final int VIEW = 0;
		/**
		 * 查询团队
		 */
		public static final int SEARCH = 1;
		/**
		 * 加入团队
		 */
		public static final int ADD = 2;
	}

	/**
	 * mPosition is the row offset of the running request; 0 makes processResult replace the list,
	 * and any other value makes it append. mSpaceId is sent as "qz_id".
	 */
	private int mSpaceId, mPosition;
	QunzuAdapter qunzuAdaptar;

	private MAsyncTask task;
	private View headerView;

	private String from_where;
	// 类型  0正常选择    1带checkbox的选择
	private int type = 0;

	/**
	 * mScope comes from selectDatas; in SEARCH mode, 2 or 3 sends requests to the list API instead
	 * of the team search.
	 */
	private int mUIType, mScope;

	private BroadcastReceiver receiver;
	/**
	 * Passed to the adapter only when onCreate builds it, so setting it later has no effect on the
	 * adapter.
	 */
	private boolean isLoadTeamAvatar = false;

	public static ContactsGQunzuFragment newInstance() {
		ContactsGQunzuFragment fragment = new ContactsGQunzuFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (selectDatas != null) {
			mModel = selectDatas.getModel();
			type = selectDatas.getSelectType();
			from_where = selectDatas.getFromWhere();
			mScope = selectDatas.getScope();
		}
		// 初始化adapter
		qunzuAdaptar = new QunzuAdapter(getActivity(), type, true);
		qunzuAdaptar.setLoadTeamAvatar(isLoadTeamAvatar);

		// 注册广播监听
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each of the four actions leads to the same reload of the first page without a
				// progress dialog.
				if ("intent.action.group.modified".equals(intent.getAction()) || "intent.action.group.exit".equals(intent.getAction()) || YYIMDBNotifier.CHAT_GROUP_CHANGE.equals(intent.getAction())) {
					requestQunzus(0, "", false);
				} else if (YYIMDBNotifier.MEMBER_CHANGE.equals(intent.getAction())) {
					requestQunzus(0, "", false);
				}

			}
		};
		// One receiver object is registered under four filters; the single unregisterReceiver in
		// onDestroy removes all of them.
		getActivity().registerReceiver(receiver, new IntentFilter("intent.action.group.modified"));
		// 注册会话组变更消息
		getActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.CHAT_GROUP_CHANGE));
		// 会话组成员变更
		getActivity().registerReceiver(receiver, new IntentFilter(YYIMDBNotifier.MEMBER_CHANGE));
		// 监听退出本圈组事件
		getActivity().registerReceiver(receiver, new IntentFilter("intent.action.group.exit"));
	}

	public void setLoadTeamAvatar(boolean isLoadTeamAvatar) {
		this.isLoadTeamAvatar = isLoadTeamAvatar;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void searchBtnClicked(String text) {
		// The search button always searches from the first page and shows progress.
		requestQunzus(0, text, true);
	}

	@Override
	public void searchTextChanged(String text) {
		// Only clearing the text reloads; typed text waits for the search button.
		if (TextUtils.isEmpty(text)) {
			requestQunzus(0, "", true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mEmptyView.setIndicatorVisibility(View.GONE);
		mEmptyView.setActionBtnVisibility(View.GONE);
		mEmptyView.setTipImage(R.drawable.none_team);
		refreshLv.setAdapter(qunzuAdaptar);
		// Checkbox mode (type 1) drops the dividers; in type 0 a header is added once when opened
		// from the feed, and keeping headerView stops it from being added twice.
		if (type == 1) {
			refreshLv.getRefreshableView().setDivider(null);
			refreshLv.getRefreshableView().setDividerHeight(0);
		} else if (type == 0) {
			// 如果是来自信息中心，添加headerview
			if ("from_feed".equals(from_where) && headerView == null) {
				headerView = inflater.inflate(R.layout.ckp_item_textview, null);
				refreshLv.getRefreshableView().addHeaderView(headerView);
			}
		}
		if (headerView != null) {
			headerView.findViewById(R.id.textview).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 返回上一级界面
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			});
		}

		// Both pull directions start enabled; processResult narrows this to pull-down once a short
		// page shows the end of the list.
		refreshLv.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLv.setOnRefreshListener(this);
		searchView.getEditText().setHint(R.string.search_team);

		View divider = view.findViewById(R.id.v_top_divider);
		// VIEW hides search when mModel is 0; SEARCH and ADD always show search and the divider.
		switch (mUIType) {
		case UIType.VIEW:
			if (mModel == 0) {
				searchView.setVisibility(View.GONE);
			} else {
				searchView.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
			}
			break;

		case UIType.SEARCH:
		case UIType.ADD:
			searchView.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			break;
		}

		// The first page is requested here only when the parent holds no search string.
		if (TextUtils.isEmpty(mSearchStr)) {
			requestQunzus(0, "", true);
		}

		return view;
	}

	public void requestQunzus(int position, String keywords, boolean isShowProgress) {
		switch (mUIType) {
		case UIType.VIEW:
			requestQunzuList(position, keywords, isShowProgress);
			break;

		case UIType.SEARCH:
			if (mScope == 2 || mScope == 3) {
				requestQunzuList(position, keywords, isShowProgress);
			} else {
				searchQunzus(position, keywords, isShowProgress);
			}

			break;

		case UIType.ADD:
			searchQunzus(position, keywords, isShowProgress);
			break;
		}
	}

	private void requestQunzuList(final int position, final String keywords, boolean isShowProgress) {
		// The dialog shows only when the list is empty, so rows already on screen are not covered.
		if (qunzuAdaptar.getCount() <= 0 && isShowProgress) {
			showProgressDialog();
		}

		mPosition = position;
		mSearchStr = keywords;
		Map<String, String> params = new HashMap<String, String>();
		qunzuAdaptar.setSearchStr(keywords);
		if (!TextUtils.isEmpty(keywords)) {
			params.put("keywords", keywords);

			searchView.setText(mSearchStr);
			mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, mSearchStr)));
		} else {
			mEmptyView.setTipTextId(R.string.group_none_tip);
		}
		params.put("page_size", String.valueOf(30));
		// The page is ceil(position/30)+1: position 0 gives 1, 30 gives 2 and 45 gives 3.
		params.put("page", String.valueOf(Math.ceil(position / (float) 30) + 1));
		params.put("group_type", "0");
		params.put("qz_id", String.valueOf(mSpaceId));
		// task is kept so that showLocalData and onPostExecute can read its URL, which serves as
		// the cache key.
		task = MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.GROUP, ESNConstants.RequestInterface.INVOKE_USER_GET_GROUP_LIST_IN_QZ2, params, this);
		// Shows the cached unfiltered first page at once while the request is still running.
		if (TextUtils.isEmpty(keywords) && this.mPosition == 0) {
			showLocalData();
		}
	}

	private void searchQunzus(final int position, String keywords, final boolean isShowProgress) {
		mPosition = position;
		mSearchStr = keywords;
		qunzuAdaptar.setSearchStr(keywords);
		if (!TextUtils.isEmpty(keywords)) {
			searchView.setText(mSearchStr);
			mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content, mSearchStr)));
		} else {
			mEmptyView.setTipTextId(R.string.group_none_tip);
		}
		// 0 for VIEW and SEARCH and 1 for ADD, passed to searchTeam with the same page math as the
		// list path.
		int type = 0;
		switch (mUIType) {
		case UIType.VIEW:
		case UIType.SEARCH:
			type = 0;
			break;

		case UIType.ADD:
			type = 1;
			break;
		}

		TeamManager.searchTeam((int) (Math.ceil(position / (float) 30) + 1), 30, keywords, type, new ExecCallback() {

			@Override
			public void onPreExecute() {
				if (isShowProgress) {
					showProgressDialog();
				}
			}

			@Override
			public void onResult(int statusCode, Object msg) {
				handleSearchResult(statusCode, (String) msg);
			}

			public void handleSearchResult(int statusCode, String result) {
				// On success the result goes to processResult with a null URL, so search results
				// are never cached. On failure the dialog and refresh are closed, but only while
				// the activity exists.
				if (ResultUtil.checkStatus(YouPuApplication.getContext(), statusCode)) {
					processResult(result, null);
				} else if (isActivityExist()) {
					dismissProgressDialog();
					if (refreshLv != null) {
						refreshLv.onRefreshComplete();
					}
				}
			}
		});
	}

	private void showLocalData() {
		// Nothing changes when the cache is missing or holds an empty list, so the empty view
		// keeps its state.
		String json = getResultByUrl(task.getUrl());
		if (verifyIsLegal(json)) {
			try {
				List<QunzuData> data = new ArrayList<QunzuData>();
				JSONObject jsonObject = new JSONObject(json);
				JSONArray array = jsonObject.optJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					data.add(QunzuData.newInstance(array.optJSONObject(i)));
				}
				if (data.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					qunzuAdaptar.setData(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads from position 0 with the current search text.
		requestQunzus(0, etSearch.getText().toString(), false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The adapter count becomes the offset, so with 30 rows loaded the request asks for page
		// 2.
		requestQunzus(qunzuAdaptar.getCount(), etSearch.getText().toString(), false);
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface) {
	}

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface requestInterface, String result) {
		// The API path passes its URL so that processResult can cache an unfiltered first page.
		processResult(result, task.getUrl());
	}

	private void processResult(String result, String url) {
		if (isActivityExist()) {
			if (progressDialog != null) {
				progressDialog.dismissProgressDialog();
			}
			// 解析返回的json数据
			Jmodel jmodel = GsonUtils.getJmodel(result, null);
			// Only error code "0" is parsed; otherwise the list is left as it is and the error is
			// shown below.
			if ("0".equals(jmodel.getError_code())) {
				try {
					List<QunzuData> data = new ArrayList<QunzuData>();
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.optJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						data.add(QunzuData.newInstance(array.optJSONObject(i), 1));
					}
					// An empty first page shows the empty view and hides the header, and it hides
					// search only when no keywords were used.
					if (mPosition == 0 && data.size() == 0) {
						if (TextUtils.isEmpty(mSearchStr)) {
							searchView.setVisibility(View.GONE);
						}
						mEmptyView.setVisibility(View.VISIBLE);
						if (headerView != null) {
							// 隐藏掉headerview
							headerView.setVisibility(View.GONE);
						}
					} else {
						if (data.size() != 0 && mUIType != UIType.VIEW) {
							searchView.setVisibility(View.VISIBLE);
						}
						mEmptyView.setVisibility(View.GONE);
						if (headerView != null) {
							headerView.setVisibility(View.VISIBLE);
						}
					}

					// Only a first page with no keywords and a URL is saved, so the local copy
					// always holds the plain list.
					if (mPosition == 0) {
						qunzuAdaptar.setData(data);
						if (TextUtils.isEmpty(mSearchStr) && !TextUtils.isEmpty(url)) {
							saveResultToLocal(result, url);
						}
					} else {
						qunzuAdaptar.appendItems(data);
					}
					// Fewer than 30 rows marks the last page: with 12 rows, pull-up is turned off;
					// with a full page, both directions stay on.
					if (data.size() < 30) {
						refreshLv.onRefreshComplete();
						refreshLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						refreshLv.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} catch (JSONException e) {
					MLog.e(TAG, e.toString());
				}
			}

			// Runs whatever the error code was, and the refresh is completed again even after a
			// short page.
			HttpResultUtil.showErrorByTipLevel(getActivity(), jmodel);
			if (refreshLv != null) {
				refreshLv.onRefreshComplete();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// An OK result for request code 0 reloads the first page with the current search text.
			case 0:
				requestQunzus(0, etSearch.getText().toString(), false);
				break;

			}
		}
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListener = listener;
	}

	public void setSpaceId(int spaceId) {
		mSpaceId = spaceId;
	}

	public void setUIType(int type) {
		mUIType = type;
	}

}
