/*
 * Shows a feed screen either as one list of feed items or as a row of tabs, each tab holding its
 * own list. The activity reads intent extras to choose the mode and title, and in tab mode asks
 * QzAPIManager for circles shared with another user or sets up the viewer's own tabs; initFragment
 * then builds each tab's page. The nested FeedListFragment reads its arguments, requests pages
 * through MAsyncTask and fills a FeedAdapter. A load with max_id Integer.MAX_VALUE replaces the
 * list and any other load appends to it. The fragment reloads after pull-down, pin changes,
 * favorite toggles and some EventBus events, registering with EventBus in onCreate and
 * unregistering in onDestroy.
 */
package com.selrivo.youpu.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.feed.type.TypeApi;
import com.selrivo.youpu.feed.type.data.TypeModel;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.data.FeedData;
import com.galnovex.chaoke.base.esn.data.QuanziData;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.events.EventFactory.Event;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.interfaces.TabCallBack;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.model.ItabData;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.NewOnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.view.NavBar.RightMode;
import com.galnovex.chaoke.base.esn.view.TabHorizontalScrollView;
import com.galnovex.chaoke.base.esn.vo.BaseJob;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FeedActivity extends MFragmentActivity2 implements
	TabCallBack {
	
	/**
	 * Read from extra_category_id, -1 when absent; sent as the type id when the compose screen is
	 * opened.
	 */
	private int categoryId;
	private String categoryName;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.feed);
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(navClickListener);
		// JSON text for UserData.newInstance; when it is null in tab mode, no tabs or list
		// fragment are set up at all.
		String userInfo = getIntent().getStringExtra("user_info");

		categoryName = getIntent().getStringExtra(
				"extra_category_name");
		categoryId = getIntent().getIntExtra(
				"extra_category_id", -1);
		boolean isFav = getIntent().getBooleanExtra(
				"is_fav", false);
		// The favorites title is set first so that a category name, when also present, overrides
		// it below.
		if (isFav) {
			navBar.setTitle(R.string.favorites);
		}

		if (StringUtil.isNotEmptyOrNull(categoryName)) {
			navBar.setTitle(categoryName);
			navBar.setRightMode(RightMode.BUTTON);
			navBar.setRightDrawable(R.drawable.icon_write);
		}
		try {
			// Tab mode applies only when the screen is neither favorites nor a named category;
			// otherwise the else branch shows a single list fragment built from the intent extras.
			if (!isFav && !StringUtil.isNotEmptyOrNull(categoryName)) {
				final TabHorizontalScrollView tabView = (TabHorizontalScrollView) this
						.findViewById(R.id.tab_listView);
				tabView.setVisibility(View.VISIBLE);
				if (userInfo != null) {
					UserData user = UserData.newInstance(userInfo);
					// Written back into the intent because initFragment later builds each tab's
					// arguments from getIntent().getExtras(), where the fragment turns user_id
					// into its categoryId.
					getIntent().putExtra("user_id", user.getId());
					if (user.getId() != UserInfoManager.getInstance()
							.getMuserId()) {// 查看的并不是自己的动态
						// Asks for the circles both users belong to; tabs are built only when that
						// list is non-empty, otherwise the tab view stays visible with no tabs
						// initialized.
						QzAPIManager
								.getInstance()
								.getSameQzIds(
										UserInfoManager.getInstance()
												.getMuserId(), user.getId(),
										new ResultCallback() {

											@Override
											public void onResult(int code,
													Object result) {
												onSameQzList(code,
														(List<QuanziData>) result);
											}

											public void onSameQzList(int code,
													final List<QuanziData> list) {
												if (list != null
														&& list.size() != 0) {
													List<ItabData> tabList = new ArrayList<ItabData>();
													for (final QuanziData quanziData : list) {

														// The final loop variable is captured, so each
														// anonymous ItabData reports its own circle's name
														// and id.
														ItabData itabData = new ItabData() {

															@Override
															public String getName() {

																return quanziData.getName();
															}

															@Override
															public int getId() {

																return quanziData.getId();
															}

														};

														tabList.add(itabData);

													}
													tabView.showMaxLength(true);
													// The current circle id from UserInfoManager is
													// passed with the tabs, and FeedActivity.this is the
													// TabCallBack whose initFragment supplies each tab's
													// page.
													tabView.initTab(
															tabList,
															UserInfoManager
																	.getInstance()
																	.getQzId(),
															getSupportFragmentManager(),FeedActivity.this);
												}
											}

										});
					} else {
						// For the viewer's own feed the tab view is initialized with no circle
						// list.
						tabView.initTab(null, getSupportFragmentManager(),
								this);
						tabView.showMaxLength(true);
					}

				}
			}else {
				TabHorizontalScrollView tabView = (TabHorizontalScrollView) this
						.findViewById(R.id.tab_listView);
				tabView.setVisibility(View.GONE);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_container,
						FeedListFragment.newInstance(getIntent().getExtras()));
				ft.commit();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The right button opens FeedOperateActivity in view mode 1 with a TypeModel holding the
	 * category name and the id as text, so id 7 becomes "7"; request code 1.
	 */
	private AntiFastClickListener navClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_right_bt:
				Intent intent = new Intent(FeedActivity.this,
						FeedOperateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("KEY_VIEW_MODE", 1);
				TypeModel typeModel = new TypeModel();
				typeModel.setTitle(categoryName);
				typeModel.setId(""+categoryId);
				bundle.putSerializable("typeModel", typeModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
				break;
			case R.id.nav_left_bt:
				FeedActivity.this.onBackPressed();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public Fragment initFragment(int tabId, int qzId) {

		// Intent.getExtras returns a copy, so each tab's bundle gets its own extra_crossSpaceId
		// without changing the intent; pages are keyed by circle id only.
		Bundle bundle = getIntent().getExtras();
		bundle.putInt("extra_crossSpaceId", qzId);
		return FeedListFragment.newInstance(bundle);
	}

	/**
	 * One feed list whose request parameters come from its argument bundle; paging state lives in
	 * page and the adapter's current jobs.
	 */
	public static class FeedListFragment extends BaseFeedFragment implements
			OnTaskListener {
		private String category;
		private int categoryId;
		private int userId;
		private boolean isFav;
		/**
		 * Favorites page counter: reset to 1 on a first-page load and incremented on every other
		 * load.
		 */
		private int page;
		private int crossSpaceId;
		
		public static FeedListFragment newInstance(Bundle bundle) {
			FeedListFragment fragment = new FeedListFragment();
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The adapter is created before the arguments are read, but the pin callback reads
			// categoryId only when it fires, so it sees the value assigned below.
			adapter = new FeedAdapter(this, this);
			adapter.setTopListener(new FeedAdapter.FeedTopListener() {
				
				@Override
				public void onTopChanged(final BaseJob job) {
					// Sends the category id, job id and "1" or "0" from job.isTop(); on error code
					// "0" the first page is reloaded silently.
					TypeApi.getInstance().setTopType(String.valueOf(categoryId), String.valueOf(job.getId()), job.isTop() ? "1":"0", new NewOnTaskListener() {
						
						@Override
						public void onPostExecute(TaskMessage msg, RequestInterface request, Object result) {
							Jmodel model = (Jmodel)result;
							// The error tip is shown by level before the code is checked, whatever
							// the outcome.
							HttpResultUtil.showErrorByTipLevel(getContext(), model);
							if(model.getError_code().equals("0")){
								loadFeeds(Integer.MAX_VALUE, true);
							}
						}
						
						@Override
						public void onPreExecute(TaskMessage msg, RequestInterface request) {
							
						}
					});
					
				}
			});
			Bundle bundle = getArguments();
			if (bundle != null) {
				userId = bundle.getInt("user_id");
				isFav = bundle.getBoolean("is_fav");
				category = bundle.getString("extra_category");
				categoryId = bundle.getInt("extra_category_id");
				// Falls back to the current circle id when no tab supplied extra_crossSpaceId.
				crossSpaceId = bundle.getInt("extra_crossSpaceId",UserInfoManager.getInstance().getQzId());
			}

			// A non-zero user_id replaces the category id in requests; for example user_id 42 with
			// extra_category_id 5 sends categoryId=42.
			if (userId != 0) {
				categoryId = userId;
			}
			
			// The first load is not silent, so onPreExecute shows the progress dialog; the
			// isRegistered check keeps a repeated onCreate from registering twice.
			loadFeeds(Integer.MAX_VALUE, false);
			//如果eventbus尚未注册
            if(!EventBus.getDefault().isRegistered(this)){
            	EventBus.getDefault().register(this);
            }
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregistering is wrapped so any throw from it does not escape onDestroy.
			try{
				//注销eventbus已经注册
				EventBus.getDefault().unregister(this);
			}catch(Throwable t){
				t.printStackTrace();
			}
		};
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = super.onCreateView(inflater, container,
					savedInstanceState);
			// listView comes from the base onCreateView, and the adapter must already exist from
			// onCreate.
			listView.setAdapter(adapter);
			return view;
		}

		@Override
		protected int[] getFeedTypes() {
			return new int[] {};
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			loadFeeds(Integer.MAX_VALUE, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			// The next page starts after the last item's id only when that item is a FeedData;
			// e.g. a last feed with id 1030 sends max_id=1030 and the results are appended,
			// otherwise Integer.MAX_VALUE reloads and replaces the list.
			int maxId = Integer.MAX_VALUE;
			if (adapter.getJobs() != null && adapter.getJobs().size() > 0) {
				BaseJob job = adapter.getJobs()
						.get(adapter.getJobs().size() - 1);
				if (job instanceof FeedData) {
					maxId = job.getId();
				}
			}
			loadFeeds(maxId, true);
		}

		protected void loadFeeds(int maxId, boolean isSilent) {
			// Keeps one load in flight by cancelling the task held in loadTask before starting
			// another.
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			Map<String, String> parameters = new HashMap<String, String>();
			// Every request asks for type 15 with a page size of 10.
			parameters.put("type", String.valueOf(15));
			parameters.put("count",
					String.valueOf(10));
			parameters.put("max_id", String.valueOf(maxId));
			if (isFav) {
				adapter.setShowQzName(true);
				// Example: the first load sends page=1, then two pull-ups send page=2 and page=3,
				// while max_id is also sent.
				if (maxId == Integer.MAX_VALUE) {
					page = 1;
				} else {
					page++;
				}
				parameters.put("page", "" + page);
				parameters.put("category", "fav");
				// TaskMessage carries maxId as what and isSilent as obj, which onPreExecute and
				// onPostExecute read back.
				loadTask = MAsyncTask
						.invokeApi(
								new TaskMessage(maxId, isSilent),
								InvokeRequestCategory.AGGREGATION,
								RequestInterface.INVOKE_FEED_GET_CROSS_SPACE_FAVORITE_LIST,
								parameters, this);
			} else {
				
				// "totalMe" is the default category, replaced only by a non-empty category
				// argument.
				parameters.put("category", "totalMe");
				if (StringUtil.isNotEmptyOrNull(category)) {
					parameters.put("category", category);
				}

				parameters.put("categoryId", String.valueOf(categoryId));
				parameters.put("crossSpaceId", String.valueOf(crossSpaceId));
				loadTask = MAsyncTask.invokeApi(
						new TaskMessage(maxId, isSilent),
						InvokeRequestCategory.AGGREGATION,
						RequestInterface.INVOKE_FEED_GET_FEED_LIST_IN_QZ_24,
						parameters, this);
			}

		}

		@Override
		public void onPreExecute(TaskMessage taskMessage,
				RequestInterface requestInterface) {
			switch (requestInterface) {
			case INVOKE_FEED_GET_CROSS_SPACE_FAVORITE_LIST:
			case INVOKE_FEED_GET_FEED_LIST_IN_QZ_24:
				// Silent loads show nothing; other loads show the progress dialog when one exists.
				if ((Boolean) taskMessage.obj) {

				} else {
					if (progressDialog != null) {
						progressDialog.showProgressDialog(R.string.load_data);
					}
				}
				break;
			default:

				break;
			}
		}

		@Override
		public void onPostExecute(TaskMessage taskMessage,
				RequestInterface requestInterface, String result) {
			// The dialog is dismissed for every request type, before the type is checked.
			if (progressDialog != null) {
				progressDialog.dismissProgressDialog();
			}
			switch (requestInterface) {

			case INVOKE_FEED_GET_CROSS_SPACE_FAVORITE_LIST:
			case INVOKE_FEED_GET_FEED_LIST_IN_QZ_24:
				Jmodel jmodel = GsonUtils.getJmodel(result,
						new TypeToken<List<FeedData>>() {

						}.getType());
				// Only error code "0" changes the adapter; other codes leave the list as is but
				// still end the pull-to-refresh state.
				if ("0".equals(jmodel.getError_code())) {
					List<FeedData> feeds = (List<FeedData>) jmodel.getData();
					List<BaseJob> jobs = new ArrayList<BaseJob>();
					// A null data list becomes an empty one, so a first-page load with no data
					// clears the list and shows the empty state.
					if (feeds != null) {
						for (BaseJob job : feeds) {
							jobs.add(job);
						}
					}
					// what equal to Integer.MAX_VALUE marks a first-page load.
					if (taskMessage.what == Integer.MAX_VALUE) {
						adapter.setJobs(jobs);
					} else {
						adapter.appendJobs(jobs);
					}
					updateEmptyState();
				}
				if (listView != null) {
					listView.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}

		@Override
		protected void updateEmptyState() {
			if (adapter != null) {
				// A null or empty job list shows the common empty text with a blank description.
				if (adapter.getJobs() != null && adapter.getJobs().size() > 0) {
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyView.setTipText(YouPuApplication.getContext()
							.getResources()
							.getString(R.string.common_empty_txt));
					emptyView.setEmptyDesc("");
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public boolean isShowFooter() {
			return false;
		}

		@Override
		public boolean isShowTopJobs() {
			// Pinned jobs appear only for the "feedType" category; actions also require an admin
			// user.
			return "feedType".equals(category);
		}

		@Override
		public boolean isShowActions() {
			return "feedType".equals(category)
					&& UserInfoManager.getInstance().isAdmin();
		}
		
		@Override
		public void onFavToggled(BaseJob job) {
		    super.onFavToggled(job);
		    // In favorites a toggle reloads the first page with the dialog, so the toggled item's
		    // state is refetched.
		    if(isFav){
		        loadFeeds(Integer.MAX_VALUE, false);
		    }
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			
			// Cancelled results are ignored, whatever the request code.
			if(resultCode==Activity.RESULT_CANCELED){
				return;
			}
			
			switch (requestCode) {
			// For request 8192, result 258 removes the job whose id came back (-1 when absent);
			// other results with data replace the matching feed with the returned mfeed.
			case 8192:
				if(resultCode == 258){
					int fid = data.getIntExtra("id", -1);
					//就删除这条id
					this.adapter.removeJobById(fid);
				} else if(data != null ){
					FeedData feed = (FeedData) data.getSerializableExtra("mfeed");
					if(feed != null){
						adapter.updateFeed(feed);
					}
				}
				
				break;
			

			default:
				break;
			}
		}
		
		@Override
		public void onEventMainThread(Event event) {
			int mode = event.getMode();
			// Modes 1, 2 and 3 trigger a silent first-page reload; any other mode is ignored.
			if (mode == 1 || mode == 3 || mode == 2) {
				loadFeeds(Integer.MAX_VALUE, true);
			}
		}

	}
}
