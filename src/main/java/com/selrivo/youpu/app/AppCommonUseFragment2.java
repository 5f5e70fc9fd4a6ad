/*
 * Shows the app catalogue stored in AppDb, grouped by category, with a search box that filters
 * apps by name. When the activity is created, initViews wires the views and adapters, initData
 * creates the shared appInfos list and RefreshHandler, and loadApps builds the category groups on
 * a pool thread and posts them to that handler. On the main thread the handler copies the groups
 * into appInfos, gives them to the grouped adapter and reruns the current search. search switches
 * between the grouped list, a four-column result grid and an empty view. A SummerAppManager
 * listener, added in onResume and removed in onPause and onDestroy, refreshes both adapters on
 * load and install events and turns error codes into toasts.
 */
package com.selrivo.youpu.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.adapter.AppDateAdapter;
import com.selrivo.youpu.app.adapter.AppSortAdapter;
import com.selrivo.youpu.app.helper.SpaceItemDecoration;
import com.selrivo.youpu.cache2.SummerAppManager;
import com.selrivo.youpu.view.SearchView;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.selrivo.youpu.view.WrapContentGridLayoutManager;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.AppInfo;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.AppClassify;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class AppCommonUseFragment2 extends BaseStatFragment implements View.OnClickListener {
	private RelativeLayout emptyView;
	private View rootView;
	private TextView emptyText;

	private SupportRecyclerView appListView;
	private AppSortAdapter appAdapter;
	
	private RecyclerView searchResultView;
	private AppDateAdapter searchAdapter;
	private LinearLayout bottomLayout;
	/**
	 * Results of the last non-empty search. The grid's click handler indexes into this list by
	 * position, so search always sets it and the adapter's items together.
	 */
	List<AppDate> searchResults;

	/**
	 * Created once in initData and shared by reference with RefreshHandler and filterApps; its
	 * contents are replaced in place on each refresh.
	 */
	private ArrayList<AppInfo> appInfos;

	private SearchView searchView;

	private SummerAppManager.SummerListener appStateListener;

	private Handler refreshHandler;
	/**
	 * The only message code that loadApps sends; RefreshHandler reruns the search only for this
	 * code.
	 */
	private static int MSG_REFRESH = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view reuses the same hierarchy and the
		// fields that point into it.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_app_common_use, container, false);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first: initData hands appAdapter to RefreshHandler, and setupSearch
		// needs searchView.
		initViews();
		initData();
		setupSearch();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The listener object is kept after removal, and onResume adds the same object back.
		unregisterListener();
	}

	private void setupSearch() {
		searchView.setSearchListener(new SearchView.NoOpSearchListener() {

			@Override
			public void onSearchSubmitted(String query) {
				// A submitted query is trimmed, while onQueryChanged passes a non-blank query to
				// search untrimmed.
				if (query != null) {
					query = query.trim();
				}
				search(query);
				Util.hideInputMethod(getActivity());
			}

			@Override
			public void onQueryChanged(String query) {
				// A blank or whitespace-only query clears the results and restores the grouped
				// list; a null query falls to the else branch and goes to search.
				if (query != null && "".equals(query.trim())) {

					searchAdapter.clearItems();

					setVisible(emptyView, false);

					setVisible(searchResultView, false);
					setVisible(appListView, true);
					
					Util.hideInputMethod(getActivity());
				} else {
					search(query);
				}
			}

			@Override
			public void onSearchCleared() {
				// Clearing the search closes the screen through a back press instead of resetting
				// the list.
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Chooses one of three views: the grouped list for an empty query, the result grid when
	 * something matches, and the empty view otherwise. For example, a query matching two apps
	 * shows them in the grid, and a query matching none shows the no-result message.
	 */
	public void search(String query) {
		if (StringUtil.isEmptyOrNull(query)) {

			setVisible(emptyView, false);
			setVisible(appListView, true);
			setVisible(searchResultView, false);
			return;
		}
		searchResults = filterApps(query);
		if (searchResults.size() > 0) {

			setVisible(emptyView, false);
			setVisible(appListView, false);
			setVisible(searchResultView, true);
			searchAdapter.setItems(searchResults, query);
		} else {

			setVisible(emptyView, true);
			setVisible(searchResultView, false);
			setVisible(appListView, false);
			// The query is inserted into the resource string with String.format and the result is
			// rendered as HTML.
			emptyText.setText(Html.fromHtml(String.format(getString(R.string.announce_no_search_result), query)));
		}
	}

	private void initData() {

		appInfos = new ArrayList<>();
		// The handler keeps the appAdapter reference taken here, so initViews must already have
		// created the adapter.
		refreshHandler = new RefreshHandler(this, appAdapter, appInfos);

		loadApps();
	}

	private boolean focusRequested;

	@Override
	public void onResume() {
		super.onResume();

		// Focus is requested only on the first resume. The request is posted so that it runs after
		// the edit text is attached, and the flag is set inside that posted task.
		if (!focusRequested) {
			searchView.getEditText().post(new Runnable() {

				@Override
				public void run() {
					searchView.requestFocus();
					focusRequested = !focusRequested;
				}
			});
		}
		registerListener();

		// Redraws the list on every resume so that state changes made while the screen was paused,
		// such as installs, are shown.
		if (appAdapter != null) {
			appAdapter.notifyDataSetChanged();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initViews() {
		// Without an activity the method returns before any view or adapter field is set.
		if (getActivity() == null)
			return;

		emptyView = (RelativeLayout) rootView.findViewById(R.id.rl_empty_view);
		emptyText = (TextView) rootView.findViewById(R.id.tv_empty_view);

		searchResultView = (RecyclerView) rootView.findViewById(R.id.rv_serch_result);
		searchAdapter = new AppDateAdapter(getActivity());
		searchResultView.setLayoutManager(new WrapContentGridLayoutManager(getActivity(), 4));
		searchResultView.setAdapter(searchAdapter);
		// Because rootView can be reused, the result view may already carry a decoration from an
		// earlier pass, and this check stops a second one from being added.
		if (searchResultView.getItemDecorationCount() == 0) {
			searchResultView.addItemDecoration(new SpaceItemDecoration(getContext()));
		}
		// recycleview 固定高度
		searchResultView.setHasFixedSize(true);

		searchAdapter.setItemClickListener(new AppDateAdapter.AppDateClickListener() {

			@Override
			public void onItemClick(int position, View composeView, AppDate appDate) {
				// The clicked app is looked up in searchResults by position rather than taken from
				// the appDate argument.
				ImAppManager.getInstance().requestWithThrottle(getActivity(), searchResults.get(position).getId(), null);
			}
		});

		appListView = (SupportRecyclerView) rootView.findViewById(R.id.recycler_view);
		appListView.setLayoutManager(new LinearLayoutManager(getContext()));
		// 关联应用集合
		appAdapter = new AppSortAdapter(getActivity(), 0);
		appListView.setAdapter(appAdapter);
		// The footer holds the button that opens the app market; onClick handles it.
		addFooter(appListView);

		appAdapter.setItemClickListener(new AppSortAdapter.AppSortClickListener() {
			@Override
			public void onAppClick(AdapterView<?> parent, View view, int position, long id, AppDate params) {
				ImAppManager.getInstance().requestWithThrottle(getActivity(), params.getId(), null);
			}
		});

		searchView = (SearchView) rootView.findViewById(R.id.search_view);

		TextView tvCancel_search = (TextView) rootView.findViewById(R.id.btn_cancel_search);
		tvCancel_search.setTextColor(getActivity().getResources().getColor(R.color.black_text_color));
	}

	private void addFooter(RecyclerView appListView) {
		// Although the variable is named headerView, the view is installed as the adapter's
		// footer.
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.more_app_market, appListView, false);
		appAdapter.setFooterView(headerView);
		bottomLayout = (LinearLayout) headerView.findViewById(R.id.btn_bottom);
		bottomLayout.setOnClickListener(this);
	}

	private void setVisible(View view, boolean visible) {
		// GONE rather than INVISIBLE, so hidden views take up no layout space.
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Case-insensitive substring match over every category's apps, in category order and then in
	 * the order within each category. Entries with null or empty names are skipped. An app filed
	 * under two categories has a separate AppDate in each, so a query such as "ma" matching "Mail"
	 * in both returns it twice.
	 */
	private List<AppDate> filterApps(String query) {
		List<AppDate> filteredList = new ArrayList<AppDate>();
		if (appInfos != null) {
			for (int i = 0; i < appInfos.size(); i++) {
				AppInfo appInfo = appInfos.get(i);
				if (appInfo != null && appInfo.getApp_datas() != null && appInfo.getApp_datas().size() > 0) {
					for (AppDate gAppDate : appInfo.getApp_datas()) {
						if (gAppDate != null) {
							String name = gAppDate.getName();
							if (!StringUtil.isEmptyOrNull(name)) {
								String lowerCaseName = name.toLowerCase();
								String lowerCaseQuery = query.toLowerCase();
								if (lowerCaseName.contains(lowerCaseQuery)) {
									filteredList.add(gAppDate);
								}
							}
						}
					}
				}
			}
		}
		return filteredList;
	}

	/**
	 * The database read runs on a pool thread, and its result reaches the UI only through
	 * RefreshHandler.
	 */
	public void loadApps() {

		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				List<App> apps = AppDb.getInstance().queryForAll(App.class);
				// Categories come back ordered by the display_order column, and that order becomes
				// the order of the groups.
				List<AppClassify> clsassifys = AppDb.getInstance().queryForAllOrderby(AppClassify.class, "display_order", true);

				// The new contents are built here and copied into appInfos in place on the main
				// thread by RefreshHandler, never replaced, because RefreshHandler and filterApps
				// both read this same instance. Assigning a new list would leave the handler
				// pushing the old one.
				List<AppInfo> loadedInfos = new ArrayList<AppInfo>();
				for (AppClassify classify : clsassifys) {
					AppInfo appInf = new AppInfo();
					appInf.setId(classify.getId());
					appInf.setName(classify.getName());
					appInf.setDisplay_order(String.valueOf(classify.getDisplay_order()));

					List<AppDate> dates = new ArrayList<AppDate>();
					appInf.setApp_datas(dates);
					// Every app is checked against every category, so an app can be placed in
					// several groups.
					for (App app : apps) {
						// 把服务号集合中符合条件的服务号对象转换成前端用的服务号对象
						// classify_id
						String classifyIdsStr = String.valueOf(app.getClassify_id());
						// The classify_id value is turned into a string and split on commas, so an
						// app whose value is "3,7" is added to both category 3 and category 7,
						// each time as a new AppDate.
						if (!StringUtils.isNullOrEmpty(classifyIdsStr)) {
							String classifyIds[] = classifyIdsStr.split(",");
							for (String classifyId : classifyIds) {
								// app.getClassify_id() 服务号的分类ID
								// classify.getId() 服务号分类ID
								if (classify.getId().equals(classifyId)) {
									AppDate appBean = new AppDate();
									appBean.setId(app.getId());
									appBean.setNewAnnounceNum(app.getNewAnnounceNum());
									appBean.setQz_id(app.getQz_id());
									appBean.setName(app.getName());
									appBean.setUrl(app.getUrl());
									appBean.setApp_company(app.getApp_company());
									appBean.setApp_type(String.valueOf(app.getApp_type()));
									appBean.setClassify_id(String.valueOf(app.getClassify_id()));
									appBean.setDisplay(app.getDisplay());
									appBean.setDisplay_order(app.getDisplay_order());
									appBean.setIcon(app.getIcon());
									appBean.setHighest_ver(app.getHighest_ver());
									appBean.setLowest_ver(app.getLowest_ver());

									// is_home is filled from the app's is_store value, not from a
									// field of the same name.
									appBean.setIs_home(String.valueOf(app.getIs_store()));
									appBean.setPower(app.getPower());
									appBean.setNavColor(app.getNavColor());
									appBean.setMtime(app.getMtime());
									appBean.setDes(app.getDes());
									appBean.setDisplay_classify_order(app.getDisplay_classify_order());
									appBean.setIs_new_first(app.getIs_new_first());
									appBean.setOpen_appid(app.getOpen_appid());
									appBean.setPackagetype(app.getPackagetype());

									dates.add(appBean);
								}
							}
						}
					}

					// 根据display_classify_order进行排序
					Collections.sort(dates, new Comparator() {

						@Override
						public int compare(Object o1, Object o2) {
							return compareDates((AppDate) o1, (AppDate) o2);
						}

						public int compareDates(AppDate a, AppDate b) {

							// Sorts ascending by display_classify_order; for example, the values
							// 2, 1, 1 become 1, 1, 2. Equal values return 0, and because
							// Collections.sort is stable, those apps keep the order in which they
							// came from the database.
							if (a.getDisplay_classify_order() < b.getDisplay_classify_order()) {
								return -1;
							} else if (a.getDisplay_classify_order() > b.getDisplay_classify_order()) {
								return 1;
							} else {
								return 0;
							}
						}
					});

					// A category with no matching apps is still added, with an empty list.
					loadedInfos.add(appInf);
				}

				try {
					// The new groups travel as the message object. Any exception is only printed,
					// which leaves the previously shown list in place.
					refreshHandler.sendMessage(refreshHandler.obtainMessage(MSG_REFRESH, loadedInfos));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bottom:
			startActivity(new Intent(getActivity(), AppMarketActivity.class));
			break;

		}

	}

	/**
	 * Static, and it holds the fragment only through a weak reference, so queued messages do not
	 * keep a destroyed fragment alive. It is created in onActivityCreated with the default
	 * constructor, so it uses the main thread's looper and handleMessage runs on the main thread.
	 */
	private static class RefreshHandler extends Handler {
		private AppSortAdapter adapter;
		private List data;
		WeakReference<AppCommonUseFragment2> fragmentRef;

		public RefreshHandler(AppCommonUseFragment2 ownerFragment, AppSortAdapter appAdapter, List appInfos) {
			super();
			fragmentRef = new WeakReference<AppCommonUseFragment2>(ownerFragment);
			this.adapter = appAdapter;
			this.data = appInfos;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof List) {
				// The list is cleared and refilled rather than replaced, because appInfos and this
				// field are the same object.
				data.clear();
				data.addAll((List) msg.obj);
			}
			// The adapter is given the shared list even when the message carries no list.
			adapter.setItems(data);

			// Reruns the search with the current text, so visible results reflect the reloaded
			// data; empty text makes search show the grouped list again.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().searchView != null && fragmentRef.get().searchView.getEditText() != null
					&& fragmentRef.get().searchView.getEditText().getText() != null) {

				if (msg.what == MSG_REFRESH) {
					fragmentRef.get().search(fragmentRef.get().searchView.getEditText().getText().toString());
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only calls the superclass implementation.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void registerListener() {
		// The listener is created on the first call. On later calls it is removed before it is
		// added again, so repeated resumes do not add it twice through this method.
		if (appStateListener == null) {
			appStateListener = new SummerAppManager.SummerListener() {

				@Override
				public void onPermissionRequired() {
					final Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					// Request code 4 is passed to the permission helper. If any permission is
					// denied the callback returns without doing anything; the settings dialog is
					// shown only when nothing was denied.
					PermissionManager.getInstance().requestPhoneStatePerm(activity, 4, new PermissionManager.PermissionCallback() {
						@Override
						public void permissionResult(int requestCode, @NonNull List<String> permission, @NonNull List<String> deniedPermission) {
							if (deniedPermission.size() >= 1) {
								return;
							}
							DialogUtil.showDialog(activity, getString(R.string.permission_access), getString(R.string.read_phone_state_alert), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									RedirectHelper.startSetting(activity);
									dialog.dismiss();
								}
							}, false);

						}
					});
				}

				@Override
				public void onAppListLoaded() {
					// Both adapters are redrawn so that the grouped list and any shown search
					// results pick up the new app states.
					appAdapter.notifyDataSetChanged();
					searchAdapter.notifyDataSetChanged();
				}

				@Override
				public void onStartLoading() {
					appAdapter.notifyDataSetChanged();
					searchAdapter.notifyDataSetChanged();
				}

				@Override
				public void onNetworkUnavailable() {
					ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.net_disconnect);
				}

				@Override
				public void onInstallProgress(String appId, String extId, int status, int masterStatus, boolean installComplete, @Nullable JSONObject errorInfo) {
					MLog.i("AppCommomUseFragment", "showApps extId=" + extId + ", progress=" + status);
					// Only a masterStatus of 1 redraws the adapters, with a completion toast when
					// installComplete is true. Other statuses are only logged.
					if (masterStatus == 1) {
						if (installComplete) {
							ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_complete);
						}
						appAdapter.notifyDataSetChanged();
						searchAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onPreLoad() {
				}

				@Override
				public void onFailed(int error) {
					// 错误码对应的提示
					switch (error) {
					case 1:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_is_empty);
							}
						});
						break;
					case 2:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_format_invalid);
							}
						});
						break;
					case 3:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_list_fail);
							}
						});
						break;
					case 4:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.ys_app_info_is_empty);
							}
						});
						break;
					case 5:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.initializing);
							}
						});
						break;
					case 6:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_login_fail);
							}
						});
						break;
					case 7:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_info_is_empty);
							}
						});
						break;
					case 8:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_is_empty);
							}
						});
						break;
					case 9:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.push_data_format_invalid);
							}
						});
						break;
					case 10:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_is_empty);
							}
						});
						break;
					case 11:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_format_invalid);
							}
						});
						break;
					case 12:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.auth_result_status_not_ok);
							}
						});
						break;
					case 13:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.install_fail);
							}
						});
						break;
					case 14:
					case 15:
						// 这些消息不作处理
						break;
					case 16:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_is_empty);
							}
						});
						break;
					case 17:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_format_invalid);
							}
						});
						break;
					case 18:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.summer_app_fail);
							}
						});
						break;
					case 19:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.installing);
							}
						});
						break;
					// Any code not listed above shows the generic unknown-error toast.
					default:
						YouPuApplication.getMainHandler().post(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showShortToast(YouPuApplication.getContext(), R.string.unknown_error);
							}
						});
						break;
					}
				}

			};
		} else {
			// Removed first so that the addListener call below does not register this listener a
			// second time.
			SummerAppManager.getInstance().removeListener(appStateListener);
		}
		SummerAppManager.getInstance().addListener(appStateListener);
	}

	private void unregisterListener() {
		// The listener reference stays set, so registerListener takes the remove-then-add path
		// next time.
		if (appStateListener != null) {
			SummerAppManager.getInstance().removeListener(appStateListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also removed when the fragment is destroyed.
		unregisterListener();
	}
}
