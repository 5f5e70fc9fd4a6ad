/*
 * Shows the people a member follows. Depending on state, it lists all of them ten per page, the
 * mutual-follow list when the type argument is 9, or the members of one follow group picked from a
 * popup group list. requestMembers builds each request from mType, mId and the group adapter's
 * selected index. Each response returns through onPostExecute, which passes it to ToResult to
 * parse and either replace or append the member rows. The group list is loaded from DataCache at
 * creation and again when a started screen returns RESULT_OK, and a FollowEvent on the EventBus
 * reloads the first page.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.DataCache;
import com.selrivo.youpu.contacts.adapter.FollowMemberAdapter;
import com.selrivo.youpu.SubjectAdapter;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FollowData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.FollowEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MD5Util;
import com.galnovex.chaoke.base.esn.util.Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment
	extends BaseContactsFragment {
	
	/**
	 * File name under cachePath where a successful raw member-list response is written.
	 */
	private static final String GUANZHULIEBIAO = "guanzhuliebiao";

	public static final String EXTRA_ID = "id";
	
	public static final String EXTRA_TYPE = "type";

	// 请求成功时返回的错误码
	public static final String ERRORCODE = "0";
	
	/**
	 * JSON key whose string value is handed to parserResult to build the member rows.
	 */
	public static final String DATA = "data";

	/**
	 * Stays null unless the host activity implements INavBar.
	 */
	private INavBar iNavBar;

	/**
	 * Adapter for the follow-group popup; a selected index of -1 means no group is chosen and the
	 * whole follow list is requested.
	 */
	private FollowGroupAdapter<FollowData> followPopAdapter;

	/**
	 * Read from the arguments; sent as follow_id or member_id, and compared with the signed-in
	 * user's id to pick the empty-view text.
	 */
	private int mId;
	
	/**
	 * A value of 9 switches requestMembers to the mutual-follow endpoint.
	 */
	private int mType;

	/**
	 * Set by any click in the group list so that onPostExecute dismisses the popup afterwards.
	 */
	private boolean mItemClick;

	private FollowMemberAdapter adapter;
	
	/**
	 * Assigned only when the full follow list is requested, and kept after that, so ToResult can
	 * save responses there.
	 */
	private String cachePath;
	
	/**
	 * Each response is compared with this by MD5; while it is null, every response is processed.
	 */
	private String localText;

	private PopupWindow mContactsPopupWindow = null;

	private ImageView indicatorIv;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		if (activity instanceof INavBar) {
			iNavBar = (INavBar) activity;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mId and mType both stay 0, so the plain follow list for id 0 is
		// requested.
		final Bundle bundle = getArguments();
		if (bundle != null) {
			mId = bundle.getInt(EXTRA_ID);
			mType = bundle.getInt(EXTRA_TYPE);
		}
		
		adapter = new FollowMemberAdapter(getActivity());

		followPopAdapter = new FollowGroupAdapter<FollowData>(getActivity());
		// Start with no group selected so the first request fetches the full follow list.
		followPopAdapter.setSelectedIndex(-1);
		// 读取缓存的关注分组
		List<FollowData> followData = DataCache.getInstance().getFollowList(
				UserInfoManager.getInstance().getQzId());
		// The cache may hold nothing for the current qz id, and then the popup stays empty.
		if (followData != null) {
			followPopAdapter.setItems(followData);
		}
		// Paired with the unregister in onDestroy; FollowEvent posts arrive in onEventMainThread.
		EventBus.getDefault().register(this);
	}

	/**
	 * Any follow change reloads page one and replaces the list.
	 */
	public void onEventMainThread(final FollowEvent event) {
		requestMembers(0, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = super.onCreateView(inflater, container,
				savedInstanceState);
		// The adapter is attached before the first request so the response has a list to fill.
		listView.setAdapter(adapter);
		requestMembers(0, false);
		return view;
	}

	/**
	 * Sends one of three member requests and answers through onPostExecute; offset is the number
	 * of rows already shown and isLoadMore marks pull-driven loads.
	 */
	protected void requestMembers(int offset, boolean isLoadMore) {
		// Cancel the running task so an older response for another group or page cannot land
		// afterwards.
		if (task != null) {
			task.cancel(true);
		}
		int index = followPopAdapter.getSelectedIndex();
		Map<String, String> params = new HashMap<String, String>();
		if (mType == 9) {
			params
					.put("follow_id",
							String.valueOf(mId));
			params.put("count", String.valueOf(10));
			// Ten rows per page: offset 0 gives page 1, offset 10 gives page 2, and offset 15
			// gives ceil(1.5)+1 = page 3.
			double page = Math.ceil(offset / 10f) + 1;
	        params.put("page", String.valueOf(page));
			task = MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset,isLoadMore), InvokeRequestCategory.USER,
					RequestInterface.INVOKE_USER_GET_BOTH_FOLLOW_MEMBER_LIST,
					params, this);
		} else {
			
			// No group selected, so the full follow list is requested.
			if (index < 0){
				//存储到本地
				cachePath = Util.getCacheDir(getContext(), Environment.DIRECTORY_PICTURES).getAbsolutePath();
				// Strips the last path segment and appends documents, so a path ending in
				// /Pictures becomes its sibling /documents folder.
				cachePath = cachePath.substring(0,
						cachePath.lastIndexOf(File.separator))
						+ File.separator + "documents";
				File dir = new File(cachePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				params.put("member_id",
						String.valueOf(mId));
				
				params.put("count", String.valueOf(10));
				double page = Math.ceil(offset / 10f) + 1;
		        params.put("page", String.valueOf(page));
				task = MAsyncTask.invokeApi(new MAsyncTask.TaskMessage(offset,isLoadMore),
						InvokeRequestCategory.USER,
						RequestInterface.INVOKE_USER_GET_FOLLOW_MEMBER_LIST_IN_QZ2,
						
						params, this);
			}
			else {
				FollowData data = followPopAdapter.getItemAt(index);
				// If the index has no row, the request goes out without a followid.
				if (data != null) {
					params.put("followid",String.valueOf(data.getId()));
				}
				// Group members are requested with offset 0 whatever was passed in, and no count
				// or page is sent.
				task = MAsyncTask.invokeApi(
						new MAsyncTask.TaskMessage(0,isLoadMore), InvokeRequestCategory.USER,
						RequestInterface.INVOKE_USER_GET_USER_FOLLOW_GROUP_MEMBERS,
						params, this);
			}
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result reloads the groups and members.
		if (resultCode == Activity.RESULT_OK) {
			List<FollowData> followData = DataCache.getInstance()
					.getFollowList(UserInfoManager.getInstance().getQzId());
			if (followData != null) {
				followPopAdapter.setItems(followData);
			}
			requestMembers(0, false);
			// Passes the success on to the host activity's own caller.
			getActivity().setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		int viewId = parent.getId();
		// Clicks in the group popup choose a filter; clicks anywhere else open a member's profile.
		if (viewId == R.id.group_lv) {
			mItemClick = true;
			int footId = view.getId();
			switch (footId) {
			case R.id.list_header:
				// The header row returns to the full, paged follow list.
				followPopAdapter.setSelectedIndex(-1);
				if (indicatorIv != null) {
					indicatorIv.setVisibility(View.VISIBLE);
				}
				// BOTH turns pull-up loading back on for the paged full list.
				listView.setMode(Mode.BOTH);
				requestMembers(0, false);
				break;

			case R.id.list_footer:
				Intent intent = new Intent(getActivity(),
						FollowGroupManagerActivity.class);
				startActivity(intent);
				break;

			default:
				int followId = (int) parent.getAdapter().getItemId(position);
				// Only rows with a non-negative item id count as a group.
				if (followId > -1) {
					// Converts a list position to an adapter index; for example, position 3 with
					// one header view selects index 2.
					followPopAdapter.setSelectedIndex(position
							- ((ListView) parent).getHeaderViewsCount());
					if (indicatorIv != null) {
						indicatorIv.setVisibility(View.GONE);
					}
					// The group member request is not paged, so only pull-down refresh is allowed.
					listView.setMode(Mode.PULL_FROM_START);
					requestMembers(0, false);
				}
				break;
			}
		} else {
			UserData data = (UserData) parent.getAdapter().getItem(position);
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			if (data != null) {
				intent.putExtra("member_id",
						data.getId());
			}
			UserInfoActivity.startForResult(getActivity(), intent,
					0);
		}
	}

	@Override
	public void onPullDownToRefresh(
			final PullToRefreshBase<ListView> refreshView) {
		requestMembers(0, true);
	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
		super.onPullUpToRefresh(refreshView);
		// The current row count becomes the offset; for example, 20 rows lead to page 3.
		requestMembers(adapter.getCount(), true);
	}

	/**
	 * Group popup adapter that reuses the SubjectAdapter row and fills in the group name and
	 * member count.
	 */
	class FollowGroupAdapter<T extends FollowData> extends SubjectAdapter<T> {

		public FollowGroupAdapter(final Context context) {
			super(context);
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
			final SubjectViewHolder holder = (SubjectViewHolder) convertView
					.getTag();
			final FollowData data = getItemAt(position);
			holder.nameText.setText(data.getName());
			// A group with 5 members shows "(5)".
			holder.indicatorText.setText("(" + data.getUserNum() + ")");
			holder.indicatorText.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	/**
	 * Handles a member response only when its error code equals ERRORCODE. It saves the raw text
	 * when cachePath is set, parses the data field, and then replaces the list when what is 0 or
	 * appends it otherwise.
	 */
	private void ToResult(String result,int what){
		try {
			if (ERRORCODE.equals(GsonUtils.getJmodel(result, new TypeToken<Object>() {}.getType()).getError_code())) {
				if (cachePath != null) {
					FileUtil.writeFile(cachePath
							+ File.separator + GUANZHULIEBIAO,false, result);
				}
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.optString(DATA);
				List<UserData> members = parserResult(data);
				if (what == 0){
					if (members.isEmpty()) {
						mEmptyView.setVisibility(View.VISIBLE);
						// The user's own list gets the specific empty title, description and
						// image; other users' lists only change the image.
						if (mId == UserInfoManager.getInstance().getMuserId()){
							mEmptyView.setTipTextId(R.string.contacts_empty_title);
							mEmptyView.setEmptyDesc(R.string.contacts_empty_desc);
							mEmptyView.setTipImage(R.drawable.icon_attention);
						}else{
							mEmptyView.setTipImage(R.drawable.icon_common);
						}
					} else {
						mEmptyView.setVisibility(View.GONE);
					}
					adapter.setData(members);
				}else{
					adapter.addData(members);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostExecute(final TaskMessage msg,final RequestInterface requestInterface,final String result) {
		super.onPostExecute(msg,requestInterface,result);
		// The popup is closed only after a request triggered from the group list.
		if (mItemClick && mContactsPopupWindow != null) {
			mContactsPopupWindow.dismiss();
		}
		switch (requestInterface) {
		case INVOKE_USER_GET_FOLLOW_MEMBER_LIST_IN_QZ2:
			// A response is processed only when its MD5 differs from localText's.
			if (localText == null || !MD5Util.getMD5Str(result).equals(MD5Util.getMD5Str(localText))){
				ToResult(result,msg.what);
			}
			break;
			
		case INVOKE_USER_GET_BOTH_FOLLOW_MEMBER_LIST:
			if (localText == null ||!MD5Util.getMD5Str(result).equals(MD5Util.getMD5Str(localText))){
				ToResult(result,msg.what);
			}
			break;

		case INVOKE_USER_GET_USER_FOLLOW_GROUP_MEMBERS:
			if (localText == null ||!MD5Util.getMD5Str(result).equals(MD5Util.getMD5Str(localText))){
				ToResult(result,msg.what);
			}
			break;

		default:
			break;
		}
		// Refresh ends for every interface, including unmatched ones, so the pull indicator does
		// not stay spinning.
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
