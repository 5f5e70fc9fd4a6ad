/*
 * Shows one category of announcements as a pull-to-refresh list, first from the per-user cache and
 * then from the server. onCreateView builds the list and adapter, reads the category from the
 * "cid" argument and calls loadAnnounces. Pull gestures, and the first load, go through
 * requestAnnounces, which keeps one MAsyncTask in the task field and pages by 50. The reply comes
 * back in onPostExecute, which parses the JSON array, replaces or extends the adapter's list by
 * the saved start position, and writes the adapter's list back to DataCache.
 */
package com.selrivo.youpu.app.announce;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.cache2.DataCache;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.AnnounceData;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AnnounceListFragment extends BaseStatFragment implements OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, OnTaskListener {
	
	private View rootView;
	private PullToRefreshListView listView;
	private AnnounceListAdapter adapter;
	private int category;
	protected IProgressDialog progressDialog;
	protected OnItemClickListener itemClickListener;
	private INavBar navBar;
	private OnClickListener clickListener;
	private EmptyView emptyView;

	/**
	 * Picks up whichever optional host interfaces the activity implements; each field stays null
	 * when it does not, and onHiddenChanged checks navBar for null before use.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof IProgressDialog) {
			progressDialog = (IProgressDialog) activity;
		}
		if (activity instanceof OnItemClickListener) {
			itemClickListener = (OnItemClickListener) activity;
		}
		if (activity instanceof INavBar) {
			navBar = (INavBar) activity;
		}
		if (activity instanceof OnClickListener) {
			clickListener = (OnClickListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Once inflated, the same root view is returned on later calls, so the list, adapter and
		// loaded data survive the fragment's view being rebuilt.
		if(rootView!=null)
			return rootView;
		rootView = inflater.inflate(R.layout.app_announcement_list_fragment, container, false);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		 emptyView = (EmptyView) rootView.findViewById(R.id.empty);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.app_announcement_lv);
		// The inner ListView gets the id that onItemClick switches on; clicks arrive with that
		// view as parent, so without this id they would fall to the default branch and do nothing.
		listView.getRefreshableView().setId(R.id.app_announce_list);
		adapter = new AnnounceListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Position 0 asks for page 1, and onPostExecute then replaces the whole list.
				requestAnnounces(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The current item count is the start position of the next page, so 50 loaded
				// items ask for page 2 and the result is appended.
				requestAnnounces(adapter.getCount(), true);
			}
		});
		listView.setOnItemClickListener(this);

		// Must be read before loadAnnounces, which uses it both as the cache key and as the "cid"
		// request parameter.
		category = getArguments().getInt("cid", 0);
		loadAnnounces();
		return rootView;
	}

	/**
	 * Cached items, if any, are shown at once; the network request always follows and its page-1
	 * result overwrites them.
	 */
	private void loadAnnounces() {
		// load cached data for category;
		List<AnnounceData> cachedAnnounces = DataCache.getInstance().getAnnounces(UserInfoManager.getInstance().getQzId(), category);
		if (cachedAnnounces != null && cachedAnnounces.size() > 0) {
			adapter.setData(cachedAnnounces);
		}
		requestAnnounces(0, false);
	}

	MAsyncTask task;
	/**
	 * The page is ceil(lastPosition / 50) + 1 with 50 per page: 0 gives page 1, 50 gives page 2,
	 * and a partial 73 gives ceil(1.46) + 1 = page 3.
	 */
	private void requestAnnounces(int lastPosition, boolean isrefresh) {
		// The previous request is cancelled before starting a new one, so task always holds only
		// the latest request.
		if(task!=null){
			task.cancel(true);
		}
		Map<String, String> urlParameter = new HashMap<String, String>();
		urlParameter.put("cid", String.valueOf(category));
		urlParameter.put("count", String.valueOf(50));
		urlParameter.put("page", String.valueOf((int) Math.ceil(lastPosition / 50.0f) + 1));
		Bundle bundle = new Bundle();
		// The start position travels with the request so onPostExecute can tell a first page from
		// an appended one; "isrefresh" is stored but not read back in this class.
		bundle.putInt("position", lastPosition);
		bundle.putBoolean("isrefresh", isrefresh);
		RequestInterface getAnnounceList = RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCELIST;
		task = MAsyncTask.invokeApi(new TaskMessage(category, bundle), InvokeRequestCategory.ANNOUNCE, getAnnounceList, urlParameter, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.app_announce_list:
			AnnounceData data = (AnnounceData) parent.getAdapter().getItem(position);
			if (data != null) {
				DataCollectionManager.getInstance().batchCollectionData("-1", "view", String.valueOf(data.getId()));
				// The item is marked read in place so its unread dot disappears when onResume
				// redraws the list after the detail screen closes.
				if (!data.isRead()) {
					data.setReaded();
				}
				final Intent i = new Intent(getActivity(), AnnounceDetail2Activity.class);
				i.putExtra("announce_id", data.getId());
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows so read state changed in onItemClick shows after returning from the detail
		// activity.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPreExecute(TaskMessage taskMessage, RequestInterface msgType) {
		switch (msgType) {
		default:
			break;
		}

	}

	@Override
	public void onPostExecute(TaskMessage taskMessage, RequestInterface msgType, String result) {
		try {
			switch (msgType) {
			case INVOKE_ANNOUNCE_GET_ANNOUNCELIST: {
				final int position = ((Bundle) taskMessage.obj).getInt("position");
				listView.onRefreshComplete();
				List<AnnounceData> data = new ArrayList<AnnounceData>();
				JSONArray arr = new JSONArray(result);
				for (int i = 0; i < arr.length(); i++) {
					AnnounceData search = new AnnounceData(arr.optJSONObject(i));
					data.add(search);
				}
				// A start position of 0 means a first page: the cached or earlier list is
				// replaced, and the empty tip shows only when the server returned no items.
				if (position == 0) {
					// overwrite pre cached data
					if (data.size() == 0) {
						emptyView.setTipText(YouPuApplication.getContext().getResources().getText(R.string.has_no_announces));
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
					adapter.setData(data);
				} else {
					// For appended pages an empty result leaves the current list and the empty
					// view's state unchanged.
					if(data.size()>0){
						emptyView.setVisibility(View.GONE);
					}
					adapter.appendData(data);
				}
				
				// The cache key is the user's qz id plus taskMessage.what, which requestAnnounces
				// set from category, so loadAnnounces reads this same list next time.
				DataCache.getInstance().putAnnounces(UserInfoManager.getInstance().getQzId(), taskMessage.what, adapter.getData());
				break;
			}
			default:
				break;
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Holds the list handed to it by reference; appendData and the cache write both work on that
	 * same list object.
	 */
	class AnnounceListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<AnnounceData> data;

		public AnnounceListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setData(List<AnnounceData> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		/**
		 * Adds to the list last given to setData, so setData must have run before any append.
		 */
		public void appendData(List<AnnounceData> data) {
			this.data.addAll(data);
			notifyDataSetChanged();
		}
		
		public List<AnnounceData> getData(){
			return data;
		}

		@Override
		public int getCount() {
			// Before the first setData the list is null and the adapter reports no rows.
			return data == null ? 0 : data.size();
		}

		public AnnounceData getItemAt(int position) {
			return data.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AnnounceData announceData = getItemAt(position);
			AnnounceListHolder holder;
			// Row views are reused, so child views are looked up once and kept in a holder stored
			// as the view's tag.
			if (convertView == null) {
					convertView = inflater.inflate(R.layout.app_announce_list_item2, parent, false);
					holder = new AnnounceListHolder();
					holder.titleView = (TextView) convertView.findViewById(R.id.app_announce_title);
					holder.timeView = (TextView) convertView.findViewById(R.id.app_announce_time);
					holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
					holder.unreadView = (ImageView) convertView.findViewById(R.id.iv_unread);
					holder.typeView = (TextView)convertView.findViewById(R.id.tv_type);
					convertView.setTag(holder);
			} else {
				holder = (AnnounceListHolder) convertView.getTag();
			}
			// The pinned badge shows only when getIsTop is exactly "1"; any other value, null
			// included, hides it.
			if ("1".equals(announceData.getIsTop())) {
				holder.topView.setVisibility(View.VISIBLE);
			} else {
				holder.topView.setVisibility(View.GONE);
			}
			holder.titleView.setText(announceData.getTitle());
			if (announceData.isRead()) {
				holder.unreadView.setVisibility(View.GONE);
			} else {
				holder.unreadView.setVisibility(View.VISIBLE);
			}

			holder.timeView.setText(RelativeDateFormat.format(announceData.getCreateTime()));

			holder.typeView.setText(announceData.getTypeName());
			return convertView;
		}

		class AnnounceListHolder {
			TextView titleView;
			TextView timeView;
			TextView topView;
			ImageView unreadView;
			TextView typeView;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// On being shown again the fragment resets the host's nav bar look, since another fragment
		// may have changed it while this one was hidden.
		if (!hidden) {
			if (null != navBar && null != navBar.getNavBar()) {
				navBar.getNavBar().setVisibility(View.VISIBLE);
				navBar.getNavBar().hideTitleIndicator();
				navBar.getNavBar().setRightDrawable(-1);
				navBar.getNavBar().setRightMode(NavBar.RightMode.TEXT);
				navBar.getNavBar().setTitleColor(R.color.contacts_item_text_color);
			}
		}

		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

}
