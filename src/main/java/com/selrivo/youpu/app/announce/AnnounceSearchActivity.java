/*
 * Searches announcements by keyword in a pull-to-refresh list, with a count of matches shown above
 * it. The SearchBar hands each query to searchKeyword, which stores the keyword and, on a pool
 * thread, either loads the cached unfiltered list for category 0 (empty keyword) or starts a
 * search page request and a count request. List replies arrive as raw JSON in the String
 * onPostExecute, which replaces or appends rows by the saved start position and toggles the list,
 * empty view and no-result tip. The count reply arrives as a parsed Jmodel through the Object
 * overload. The adapter highlights the stored keyword in titles.
 */
package com.selrivo.youpu.app.announce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.cache2.DataCache;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.AnnounceData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ContentParser;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.RelativeDateFormat;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.AnnounceCount;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.sns.im.base.BaseActivity;
import com.galnovex.sns.im.ui.widget.SearchBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AnnounceSearchActivity extends BaseActivity implements OnItemClickListener, NewOnTaskListener, MAsyncTask.OnTaskListener {

	private View rootView=null;
	private PullToRefreshListView listView;
	private SearchResultAdapter2 resultAdapter;
	private TextView countView;
	private String keyword;
	private String qzId;
	private View noResultTip;
	private View emptyView;

	@Override
	protected void init(Bundle icicle) {
		rootView = LayoutInflater.from(this).inflate(R.layout.app_announce_search, null);
		setContentView(rootView);
		// The "qz_id" extra is optional; when absent, list requests omit it and the count request
		// falls back to the current user's qz id.
		qzId = getIntent().getStringExtra("qz_id");
		NavBar navBar = (NavBar) rootView.findViewById(R.id.nav_bar);
		navBar.setBackgroundColor(Util.getMColor(getResources(), R.color.announce_red));
		navBar.setAllTextColor(getResources().getColor(R.color.color_white));
		initViews();
	}

	@Override
	protected void onResume() {
			super.onResume();
	}

	@Override
	public void onPause() {
			super.onPause();
	}

	@Override
	public void onDestroy() {
			super.onDestroy();
	}

	private void initViews() {
		// isImmediateSearch returning false means searches start from searchContent, not on every
		// keystroke.
		SearchBar searchBar = new SearchBar(this) {

			@Override
			public boolean isImmediateSearch() {
				return false;
			}

			@Override
			public void searchContent(String s) {
				searchKeyword(s);
			}

			@Override
			public int setHintContent() {
				return R.string.search_hint;
			}
			
			@Override
			public boolean isCancle() {
				return true;
			}

			@Override
			public void clearClick() {
				// Clearing the query returns the screen to its blank state: list, no-result tip
				// and count hidden, empty view shown.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				noResultTip.setVisibility(View.GONE);
				countView.setVisibility(View.GONE);
			}
		};
		((LinearLayout)rootView).addView(searchBar,1);
		listView = (PullToRefreshListView)findViewById(R.id.app_announcement_lv);
		// onItemClick switches on this id, which belongs to the inner ListView that clicks report
		// as parent.
		listView.getRefreshableView().setId(R.id.app_announce_list);
		resultAdapter = new SearchResultAdapter2(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 for the stored keyword, which onPostExecute uses to
				// replace the list.
				requestAnnounces(0, true, keyword);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up uses the row count as the next start position, so the next page is
				// appended.
				requestAnnounces(resultAdapter.getCount(), true, keyword);
			}
		});
		listView.setOnItemClickListener(this);
		
		noResultTip = rootView.findViewById(R.id.no_result_tip);
		emptyView = rootView.findViewById(R.id.empty);
		// The PullToRefreshListView shows emptyView by itself while the adapter has no rows, which
		// gives the initial blank screen.
		listView.setEmptyView(emptyView);
		listView.setId(R.id.app_announce_list);
		resultAdapter = new SearchResultAdapter2(this);
		listView.setAdapter(resultAdapter);
		countView = (TextView)rootView.findViewById(R.id.announce_count);
	}

	private void searchKeyword(final String keyword) {
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// The keyword is stored before any request because pull gestures, the count
				// request, the no-result text and title highlighting all read this field, not the
				// argument.
				AnnounceSearchActivity.this.keyword = keyword;
				if (TextUtils.isEmpty(keyword) ) {
					loadCachedAnnounces();
				} else {
					requestAnnounces(0, false, keyword);
					loadSearchCount();
				}
			}
		});
	}

	/**
	 * Runs on the pool thread from searchKeyword, so the adapter update is posted to the UI
	 * thread; a fresh unfiltered request follows whether or not anything was cached.
	 */
	private void loadCachedAnnounces() {
		// load cached data for category;
		final List<AnnounceData> cachedAnnounces = DataCache.getInstance().getAnnounces(UserInfoManager.getInstance().getQzId(), 0);
		if (cachedAnnounces != null && cachedAnnounces.size() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resultAdapter.setData(cachedAnnounces);
				}
			});
		}
		requestAnnounces(0, false, "");
	}

	MAsyncTask searchTask;
	/**
	 * Paging is the same as the list fragment: 50 per page, page = ceil(lastPosition / 50) + 1, so
	 * start 0 gives page 1 and start 100 gives page 3.
	 */
	private void requestAnnounces(int lastPosition, boolean isrefresh, String keyword) {
		// The earlier search request is cancelled first, so searchTask always refers to the most
		// recent one.
		if(searchTask !=null){
			searchTask.cancel(true);
		}
		HashMap<String,String> requestHeaders = new HashMap<String,String>();
		Map<String, String> urlParameter = new HashMap<String, String>();
		urlParameter.put("cid", String.valueOf(0));
		urlParameter.put("count", String.valueOf(50));
		urlParameter.put("page", String.valueOf((int) Math.ceil(lastPosition / 50.0f) + 1));
		urlParameter.put("keyword", keyword);
		if(!TextUtils.isEmpty(qzId)){
			urlParameter.put("qz_id", qzId);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("position", lastPosition);
		bundle.putBoolean("isrefresh", isrefresh);
		
		RequestInterface searchAnnounceList = RequestInterface.INVOKE_ANNOUNCE_SEARCH_ANNOUNCELIST;
		// Requests made here always use the search interface and a TaskMessage of 0, the category
		// used for the cache.
		searchTask = MAsyncTask.invokeApi(new TaskMessage(0, bundle), InvokeRequestCategory.ANNOUNCE, searchAnnounceList, urlParameter, this);
	}

	/**
	 * Reads the keyword field, so it must run after searchKeyword has stored it.
	 */
	private void loadSearchCount(){
		Map<String, String> urlParameter = new HashMap<String, String>();
		urlParameter.put("cid", String.valueOf(0));
		urlParameter.put("keyword", keyword);
		if(!TextUtils.isEmpty(qzId)){
			urlParameter.put("qz_id", qzId);
		}else{
			urlParameter.put("qz_id", String.valueOf(UserInfoManager.getInstance().getQzId()));
		}
		NewRequestModel currentRequestModel = new NewRequestModel(null, InvokeRequestCategory.ANNOUNCE,
				RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCE_SEARCH_COUNT, urlParameter, 2);
		Type type = new TypeToken<AnnounceCount>() {
		}.getType();
		// The parsed AnnounceCount is delivered through the Object onPostExecute, which casts it
		// to Jmodel.
		MAsyncTask.doGet(currentRequestModel, new CommonDataParser(type), this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.app_announce_list:
			AnnounceData data = (AnnounceData) parent.getAdapter().getItem(position);
			if (data != null) {
				// Read state is changed on the shared item, so the row's unread dot is gone once
				// the list redraws.
				if (!data.isRead()) {
					data.setReaded();
				}
				final Intent i = new Intent(AnnounceSearchActivity.this, AnnounceDetail2Activity.class);
				i.putExtra("announce_id", data.getId());
				// The qz id is passed on only when this screen was opened with one.
				if (!TextUtils.isEmpty(qzId)) {
					i.putExtra("qz_id", qzId);
				}
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPreExecute(TaskMessage taskMessage, RequestInterface msgType) {
		switch (msgType) {
		default:
			break;
		}

	}

	@Override
	public void onPostExecute(TaskMessage taskMessage, RequestInterface msgType, Object model) {
		onPostExecute(taskMessage, msgType, (Jmodel) model);
	}

	public void onPostExecute(TaskMessage taskMessage, RequestInterface msgType, Jmodel model) {
		try {
			// Any error code other than "0" is shown to the user and the data is not read.
			if (!"0".equals(model.getError_code())) {
				HttpResultUtil.showErrorByTipLevel(this, model);
			} else {
				switch (msgType) {
				case INVOKE_ANNOUNCE_GET_ANNOUNCE_SEARCH_COUNT:
					AnnounceCount count = (AnnounceCount) model.getData();
					// The total is compared as a string, so the count line is hidden only for
					// exactly "0".
					countView.setText(String.format(getString(R.string.total_xxx_records_searched),count.getTotal()));
					if(count.getTotal().equals("0")){
						countView.setVisibility(View.GONE);
					}else{
						countView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPostExecute(TaskMessage taskMessage, RequestInterface msgType, String result) {
		try {
			switch (msgType) {
			case INVOKE_ANNOUNCE_SEARCH_ANNOUNCELIST:
			case INVOKE_ANNOUNCE_GET_ANNOUNCELIST: {
				// The start position saved by requestAnnounces decides between replacing the list
				// (0) and appending to it.
				final int position = ((Bundle) taskMessage.obj).getInt("position");
				List<AnnounceData> data = new ArrayList<AnnounceData>();
				listView.onRefreshComplete();
				JSONArray arr = new JSONArray(result);
				for (int i = 0; i < arr.length(); i++) {
					AnnounceData search = new AnnounceData(arr.optJSONObject(i));
					data.add(search);
				}
				if (position == 0) {
					// An empty first page shows the no-result tip with the keyword put into the
					// HTML string, and hides both the list and the empty view.
					if (data.size() == 0) {
						TextView noResultTip = ((TextView)findViewById(R.id.no_result_tip));
						noResultTip.setText(Html.fromHtml(String.format(getString(R.string.announce_no_search_result), keyword)));
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
						this.noResultTip.setVisibility(View.VISIBLE);
					} else{
						listView.setVisibility(View.VISIBLE);
						this.noResultTip.setVisibility(View.GONE);
					}
					resultAdapter.setData(data);
				} else {
					// An empty later page leaves the current rows and views as they are.
					if (data.size() > 0) 
						{
						listView.setVisibility(View.VISIBLE);
						noResultTip.setVisibility(View.GONE);
					}
					resultAdapter.appendData(data);
				}
				// Only list replies of the unfiltered get type are cached; search replies are not
				// written to DataCache.
				if(msgType == RequestInterface.INVOKE_ANNOUNCE_GET_ANNOUNCELIST){
					DataCache.getInstance().putAnnounces(UserInfoManager.getInstance().getQzId(), taskMessage.what, resultAdapter.getData());
				}
				break;
			}
			default:
				break;
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Holds the list given to setData by reference; appendData needs setData to have run first.
	 */
	class SearchResultAdapter2 extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<AnnounceData> data;

		public SearchResultAdapter2(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		public void setData(List<AnnounceData> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public void appendData(List<AnnounceData> data) {
			this.data.addAll(data);
			notifyDataSetChanged();
		}
		
		public List<AnnounceData> getData() {
		    return data;
		}

		@Override
		public int getCount() {
			// Before any data arrives the list is null and the adapter reports no rows.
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
			SearchResultHolder holder;
			// Row views are reused, and their child views are kept in a holder set as the tag so
			// they are looked up once.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.app_announce_search_item, parent, false);
				holder = new SearchResultHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.app_announce_title);
				holder.timeView = (TextView) convertView.findViewById(R.id.app_announce_time);
				holder.topView = (TextView) convertView.findViewById(R.id.tv_top);
				holder.unreadView = (ImageView) convertView.findViewById(R.id.iv_unread);
				holder.typeView = (TextView)convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (SearchResultHolder) convertView.getTag();
			}
			// The pinned badge shows only when getIsTop is exactly "1".
			if ("1".equals(announceData.getIsTop())) {
				holder.topView.setVisibility(View.VISIBLE);
			} else {
				holder.topView.setVisibility(View.GONE);
			}
			// With a non-empty keyword, the title is shown with matches colored in the announce
			// red; otherwise it is plain text.
			if(!TextUtils.isEmpty(keyword)){
				holder.titleView.setText(ContentParser.getHighLightString2(announceData.getTitle(), keyword, getResources().getColor(R.color.announce_red)));
			}else{
				holder.titleView.setText(announceData.getTitle());
			}
			
			if (announceData.isRead()) {
				holder.unreadView.setVisibility(View.GONE);
			} else {
				holder.unreadView.setVisibility(View.VISIBLE);
			}
			holder.timeView.setText(RelativeDateFormat.format(announceData.getCreateTime()));
			holder.typeView.setText(announceData.getTypeName());
			return convertView;
		}
		
		class SearchResultHolder {
			TextView titleView;
			TextView timeView;
			TextView topView;
			ImageView unreadView;
			TextView typeView;
		}
	}
}
