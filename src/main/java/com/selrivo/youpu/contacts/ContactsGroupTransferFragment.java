/*
 * Shows the members of one group from the local GroupMemberInfo store, filtered by a selection
 * mode and an optional keyword, and keeps that store in sync with the server. onCreateView calls
 * loadLocalUsers, which restarts loader 0; MemberListLoader queries the database in the background
 * and onLoadFinished fills the adapter. While needUpdate is true, onLoadFinished also asks the
 * server for an incremental update if local rows exist, or for the full list if none do. Each
 * server callback writes the result into GroupMemberInfo and calls loadLocalUsers again, and a
 * successful sync sets needUpdate to false so the cycle stops.
 */
package com.selrivo.youpu.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.contacts.adapter.UserSelectableAdapter;
import com.selrivo.youpu.contacts.biz.ContactsManager;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTaskLoader;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.sns.im.db.GroupMemberInfo;
import com.galnovex.sns.im.entity.GroupMemberList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ContactsGroupTransferFragment extends BaseContactsFragment
		implements LoaderManager.LoaderCallbacks<List<UserData>> {

	/**
	 * The mode comes from selectDatas in onCreate; onLoadFinished and
	 * MemberListLoader.getQueryType branch on it.
	 */
	public final static int MODE_GROUP_CONTACTS_ALL = 0;
	public final static int MODE_GROUP_CONTACTS_ADD_ADMIN = 1;
	public final static int MODE_GROUP_CONTACTS_TRANFER = 2;
	public final static int MODE_GROUP_CONTACTS_AT = 3;
	public final static int MODE_GROUP_DEL_ADMIN = 4;
	public final static int MODE_GROUP_DEL_MEMBER = 5;
	public static final String EXTRA_GROUP_ID = "group_id";
	public static final String EXTRA_GROUP_MODE = "group_show_mode";
	public static final String EXTRA_SELECTED_CAN_DEL = "extra_selected_del";

	private String mGroupId;
	private int mSpaceId;
	private int mGroupMode = MODE_GROUP_CONTACTS_ALL;
	private UserSelectableAdapter adapter;
	/**
	 * Shared by onLoadFinished and both server callbacks; it starts true and becomes false after
	 * one accepted sync, so later local loads do not hit the server again.
	 */
	private boolean needUpdate = true;

	public static ContactsGroupTransferFragment newInstance() {
		ContactsGroupTransferFragment fragment = new ContactsGroupTransferFragment();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When selectDatas is null, the mode stays MODE_GROUP_CONTACTS_ALL and mGroupId stays
		// null.
		if (selectDatas != null) {
			mGroupMode = selectDatas.getGroupMode();
			mGroupId = selectDatas.getGroupId();
		}
		adapter = new UserSelectableAdapter(getActivity(), selectDatas);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle saveInstanceState) {
		View mainView = super.onCreateView(inflater, group, saveInstanceState);
		searchView.setVisibility(View.VISIBLE);
		// Pull-to-refresh is off; the list refreshes through the server sync that onLoadFinished
		// starts.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);

		loadLocalUsers();

		return mainView;
	}

	@Override
	protected void searchBtnClicked(String keyWord) {
		// An empty keyword from the button is ignored, whereas searchTextChanged passes even empty
		// text, so clearing the box reloads the unfiltered local list.
		if (!TextUtils.isEmpty(keyWord)) {
			loadMembers(keyWord, true, false);
		}
	}

	@Override
	protected void searchTextChanged(String keyWord) {
		loadMembers(keyWord, true, false);
	}

	/**
	 * 请求群成员列表
	 */
	private void requestGroupMemberList(final String searchWords) {
		// String.valueOf turns a null keyword into the text "null"; the only caller here passes
		// "".
		ContactsManager.requestGroupMemberList(mGroupId,
				String.valueOf(0), String.valueOf(searchWords),
				String.valueOf(Integer.MAX_VALUE), mSpaceId,
				new ResultCallback() {

					@Override
					public void onResult(int rspCode, Object obj) {
						handleMemberListResult(rspCode, (String) obj);
					}

					public void handleMemberListResult(int rspCode, String json) {
						if (ResultUtil.checkStatus(getContext(), rspCode)) {
							// Only a keyword-free result counts as a full sync: it clears
							// needUpdate and is stored. A keyword result is parsed and then
							// dropped.
							if (TextUtils.isEmpty(searchWords)) {
								needUpdate = false;
							}
							List<UserData> memberList = new ArrayList<UserData>();
							List<UserData> adminList = null;
							List<UserData> commonList = null;
							// 正常响应
							try {
								JSONObject data = new JSONObject(json)
										.optJSONObject("data");
								adminList = new ArrayList<UserData>();
								commonList = new ArrayList<UserData>();
								JSONArray adminListJson = data
										.optJSONArray("adminList");
								for (int i = 0; i < adminListJson.length(); i++) {
									UserData member = UserData
											.newInstance(adminListJson.getJSONObject(i));
									adminList.add(member);
								}
								JSONArray commonListJson = data
										.optJSONArray("memberList");

								for (int i = 0; i < commonListJson.length(); i++) {
									UserData member = UserData
											.newInstance(commonListJson.getJSONObject(i));
									commonList.add(member);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Storing and then reloading re-runs the loader; needUpdate is already
							// false by then, so onLoadFinished does not request again.
							if (TextUtils.isEmpty(searchWords)) {
								GroupMemberInfo.batchInsert(
										String.valueOf(mGroupId), adminList, commonList);
								loadLocalUsers();
							}
						}
					}

				});
	}

	/**
	 * 分组增量更新
	 */
	private void requestGroupUpdateList() {
		// Sends the largest key stored locally for this group, taken from
		// GroupMemberInfo.queryMaxKey, along with mSpaceId.
		ContactsManager.requestGroupUpdateList(
				String.valueOf(mGroupId),
				String.valueOf(GroupMemberInfo.queryMaxKey(String
						.valueOf(mGroupId))), mSpaceId, new ResultCallback() {

					@Override
					public void onResult(int rspCode, Object obj) {
						handleUpdateListResult(rspCode, (String) obj);
					}

					public void handleUpdateListResult(int rspCode, String json) {
						if (ResultUtil.checkStatus(getContext(), rspCode, true)) {
							// The response is read twice: Gson into GroupMemberList for the error
							// code and the deletion list, and raw JSON for the added admin and
							// member arrays.
							Jmodel Jmodel = GsonUtils.getJmodel(json,
									new TypeToken<GroupMemberList>() {
									}.getType());
							// needUpdate is cleared before parsing, so a JSONException below does
							// not cause a retry.
							if ("0".equals(Jmodel.getError_code())) {
								needUpdate = false;
								// 正常响应
								try {
									GroupMemberList data = (GroupMemberList) Jmodel.getData();
									JSONObject rawData = new JSONObject(json)
											.optJSONObject("data");
									JSONArray adds = rawData.optJSONArray("adminList");
									JSONArray orAdds = rawData.optJSONArray("memberList");
									List<Integer> dels = data.getDelList();
									List<UserData> adminList = new ArrayList<UserData>();
									List<UserData> memberList = new ArrayList<UserData>();
									for (int i = 0; i < adds.length(); i++) {
										UserData member = UserData.newInstance(adds
												.getJSONObject(i));
										adminList.add(member);
									}

									for (int i = 0; i < orAdds.length(); i++) {
										UserData member = UserData.newInstance(orAdds
												.getJSONObject(i));
										memberList.add(member);
									}

									// Applies additions and deletions to the local rows, then
									// reloads so the list reflects them.
									GroupMemberInfo.updateGroupMember(
											String.valueOf(mGroupId), adminList,
											memberList, dels);
									loadLocalUsers();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}

				});
	}

	protected void loadLocalUsers() {
		loadMembers(null, false, false);
	}

	/**
	 * The same loader serves both plain loads and searches; every argument travels in the Bundle
	 * that MemberListLoader reads.
	 */
	protected void loadMembers(final String keyWords, boolean isSearchRequest,
			boolean isRefresh) {
		Bundle args = new Bundle();
		args.putString("search_words", keyWords);
		args.putBoolean("searchRequest", isSearchRequest);
		args.putBoolean("isRefresh", isRefresh);
		args.putString("gid", mGroupId);
		args.putInt("mode", mGroupMode);
		// restartLoader with the fixed id 0 replaces any load still running, so only the newest
		// query reaches onLoadFinished.
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public Loader<List<UserData>> onCreateLoader(int arg0,
			Bundle args) {
		return new MemberListLoader(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<List<UserData>> loader,
			List<UserData> datas) {
		// The keyword is read back from the loader, so updateView describes the result actually
		// shown rather than newer typed text.
		String searchWords = ((MemberListLoader) loader).getSearchWords();
		if (datas != null && datas.size() != 0) {
			// remove myself
			if (mGroupMode == MODE_GROUP_DEL_ADMIN
					|| mGroupMode == MODE_GROUP_CONTACTS_TRANFER) {
				datas = getAdminListExcludeMe(datas);
				adapter.setDataWithoutSort(datas);
			} else {
				adapter.setDataWithoutSort(datas);
			}
			if (needUpdate) {
				requestGroupUpdateList();
			}

		} else {
			// Example: a first load of a group with no local rows gives null, so the full list is
			// requested; once it is stored, needUpdate is false, and if it was still empty the
			// next empty load clears the adapter instead.
			if (needUpdate) {
				requestGroupMemberList("");
			} else {
				adapter.setData(null);
			}
		}
		updateView(searchWords);
	}

	/**
	 * Scans linearly and removes only the first entry whose id equals the signed-in user's id; the
	 * list passed in is changed in place and returned.
	 */
	private List<UserData> getAdminListExcludeMe(List<UserData> adminList) {
		int index = -1;
		for (int i = 0; i < adminList.size(); i++) {
			if (adminList.get(i).getId() == UserInfoManager.getInstance()
					.getMuserId()) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			adminList.remove(index);
		}
		return adminList;
	}

	@Override
	public void onLoaderReset(Loader<List<UserData>> arg0) {

	}

	/**
	 * 更新界面视图
	 */
	private void updateView(String searchWords2) {
		// With no keyword and no rows, shows the no-contacts tip and hides the search box; with a
		// keyword and no hits, shows a tip built from the keyword as HTML; otherwise shows the
		// list.
		if (TextUtils.isEmpty(searchWords2) && adapter.getCount() == 0) {
			mEmptyView.setTipText(getString(R.string.no_contacts_result));
			mEmptyView.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.GONE);
		} else if (adapter.getData().size() == 0) {
			mEmptyView.setTipText(Html.fromHtml(getString(R.string.no_search_content,
					searchWords2)));
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Captures its query from the Bundle once, in the constructor; a new search builds a new
	 * loader through restartLoader.
	 */
	static class MemberListLoader extends MAsyncTaskLoader {

		private String searchWords;
		private String groupId;
		private int mode; // 排除模式;
		private boolean isRefresh;

		private boolean searchRequest;

		public MemberListLoader(Context context, Bundle args) {
			super(context);
			groupId = args.getString("gid");
			mode = args.getInt("mode");
			searchWords = args.getString("search_words");
			isRefresh = args.getBoolean("isRefresh");
			searchRequest = args.getBoolean("searchRequest");
			// onContentChanged marks the content as changed, so the loader loads as soon as it is
			// started.
			onContentChanged();
		}

		private String getSearchWords() {
			return searchWords;
		}

		/**
		 * Returns null when the group has no local rows, which onLoadFinished handles the same way
		 * as an empty list. In transfer mode the creator is excluded; other modes query by type.
		 * searchWords may be null.
		 */
		public List<UserData> queryMembers() {
			List<UserData> data = null;
			if (GroupMemberInfo.queryMemberCount(String.valueOf(groupId)) <= 0) {
				return null;
			} else {
				if (mode == MODE_GROUP_CONTACTS_TRANFER) {
					// 转让群排除创建者
					data = GroupMemberInfo.queryMemberListWithoutCreater(
							String.valueOf(groupId), Integer.MAX_VALUE,
							searchWords);
				} else {
					data = GroupMemberInfo.queryMemberListByType(
							String.valueOf(groupId), getQueryType(mode),
							Integer.MAX_VALUE, searchWords);
				}
				return data;
			}
		}

		@Override
		public Object loadInBackground() {
			return queryMembers();
		}

		/**
		 * Example: MODE_GROUP_CONTACTS_ADD_ADMIN and MODE_GROUP_DEL_MEMBER give 1,
		 * MODE_GROUP_DEL_ADMIN gives 3, and any other mode, including ALL and AT, keeps the
		 * default 4.
		 */
		private int getQueryType(int mode) {
			int type = 4;
			switch (mode) {
			case MODE_GROUP_CONTACTS_ADD_ADMIN:
			case MODE_GROUP_DEL_MEMBER:
				type = 1;
				break;
			case MODE_GROUP_DEL_ADMIN:
				type = 3;
				break;
			}
			return type;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Forwards the click to the listener held by the base class, if one is set.
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
		}
	}

	/**
	 * mSpaceId is sent with both server requests and stays 0 unless this is called before they
	 * run.
	 */
	public void setSpaceId(int spaceId) {
		mSpaceId = spaceId;
	}
}
