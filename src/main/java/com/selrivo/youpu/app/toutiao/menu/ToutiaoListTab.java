/*
 * Shows one menu tab's list of headline items in a pull-to-refresh list, loading them either from
 * a recommend-list request or from a class-specific request whose results go through the local
 * MailDb cache. A pull down reloads page 1, and a pull up advances the page through loadPage.
 * Network replies arrive in onPostExecute, which refills the shared items buffer and calls
 * updateAdapter. updateAdapter picks the adapter class from menuType and posts the item swap to
 * the UI queue. classId, page, pageHolder and refreshFromTop are shared between these paths, so
 * their current values decide which request is sent and how cached rows are written.
 */
package com.selrivo.youpu.app.toutiao.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.toutiao.ToutiaoActivity;
import com.selrivo.youpu.app.toutiao.adapter.AdAdapter;
import com.selrivo.youpu.app.toutiao.adapter.ChannelPageContent;
import com.selrivo.youpu.app.toutiao.adapter.ChannelSettingsFragment;
import com.selrivo.youpu.app.toutiao.adapter.GalleryAdapter;
import com.selrivo.youpu.app.toutiao.adapter.ImageTextAdapter;
import com.selrivo.youpu.app.toutiao.adapter.NewsAdapter;
import com.selrivo.youpu.app.toutiao.adapter.ReadAdapter;
import com.selrivo.youpu.app.toutiao.adapter.SearchAdapter;
import com.selrivo.youpu.app.toutiao.adapter.TopicAdapter;
import com.selrivo.youpu.app.toutiao.adapter.VideoAdapter;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.InvokeRequestCategory;
import com.galnovex.chaoke.base.esn.contants.ESNConstants.RequestInterface;
import com.galnovex.chaoke.base.esn.db.MailDb;
import com.galnovex.chaoke.base.esn.db.PageHolder;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.OnTaskListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask.TaskMessage;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.EmptyView;
import com.galnovex.chaoke.base.esn.vo.Items;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToutiaoListTab extends BaseTab implements OnScrollListener, OnItemClickListener, OnRefreshListener2<ListView>, OnTaskListener  {

	private PullToRefreshListView listView;
	private EmptyView emptyView;

	/**
	 * Declared as the common base type; updateAdapter replaces it with the concrete adapter that
	 * matches menuType.
	 */
	private ChannelPageContent adapter;
	/**
	 * Holds only the latest batch: it is cleared and refilled for each response or cache query,
	 * then handed to the adapter.
	 */
	private List<Items> items;
	/**
	 * Paging state and the result holder for cache queries; it is replaced by a fresh instance
	 * whenever page 1 is loaded.
	 */
	private PageHolder pageHolder = new PageHolder();

	/**
	 * Zero selects the recommend-list request; any other value selects the class data-list request
	 * and the cache.
	 */
	private int  classId;
	private  int page = 1;
	private boolean showNoMoreTip;

	private OnTabItemClickListener listener;

	/**
	 * Passed to the cache write so stored rows reflect whether they came from a pull down or a
	 * pull up.
	 */
	private boolean refreshFromTop = true;

	/**
	 * super() calls createView before this body and before the field initializers above run, so
	 * createView must not rely on items, pageHolder or page.
	 */
	public ToutiaoListTab(Context context, int menuType) {
		super(context, menuType);
		this.context = context;
		items = new ArrayList<Items>();

		// Item clicks are forwarded only when the hosting context implements the listener
		// interface.
		if (context instanceof OnTabItemClickListener){
			listener = (OnTabItemClickListener) context;
		}

	}

	public View createView() {

		View v = View.inflate(context, R.layout.tab_detail, null);

		emptyView = (EmptyView)v.findViewById(R.id.empty);

		listView = (PullToRefreshListView)v.findViewById(R.id.app_news_lv);

		ListView listViewContent = listView.getRefreshableView();

		Drawable drawable = Util.getMDrawable(context.getResources(), R.drawable.news_bottom_line);
		listViewContent.setDivider(drawable);
		listViewContent.setDividerHeight(2);

		listView.setMode(Mode.BOTH);

		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnScrollListener(this);

		return v;
	}

	public void loadData(int menuType) {

		// The field menuType is reloaded from preferences, while the parameter of the same name is
		// used below only as a candidate classId.
		this.menuType = Integer.parseInt(SharedPreferencesUtil.getString(context, "mMenuType", "0"));
		ToutiaoActivity ttActivity = (ToutiaoActivity)context;

		// Requires the context to be a ToutiaoActivity; any other context makes this cast throw.
		if (ttActivity.getCurrentFragment().needsRefresh()){
			// When the current fragment asks for a refresh, the argument becomes the classId
			// unless it is -1, which keeps the old classId.
			if (menuType != -1){
				this.classId = menuType;
			}
		} else {
			String classIdStr = SharedPreferencesUtil.getString(context, "classId", "");
			if (!TextUtils.isEmpty(classIdStr)) {
				this.classId = Integer.parseInt(classIdStr);
			}
		}

		clearAdapter();

		//刷新数据
		pageHolder.setMorid(0);
		// classId 0 goes straight to the network; otherwise the cache is read first, if its table
		// exists, and the network request follows.
		if (this.classId == 0){
			requestItems(1);
		} else if (MailDb.getInstance().isExsits("channelitem")){
			pageHolder.setPageNumber(1);
			MailDb.getInstance().queryHeadline(pageHolder, this.classId, this.menuType + 1);
			// Cached rows are shown at once, and the request below then replaces them when it
			// returns.
			if (pageHolder != null && pageHolder.getDataList() != null && 0 != pageHolder.getDataList().size()) {
				//显示缓存
				this.loadPage(1);
			}
			this.requestItems(1);
		}

	}

	public void clearAdapter() {
		if (adapter != null) {
			adapter.setItems(null);
		}
	}

	private void requestItems(int page){
		this.page = page;
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", UserInfoManager.getInstance().getAccessToken());
		params.put("muid", UserInfoManager.getInstance().getMuserId() + "");
		params.put("qzid", UserInfoManager.getInstance().getQzId() + "");

		//columnid 类型
		//classid 栏目组的id

		int columnid = menuType + 1;
		// The server column id is one more than menuType, so menuType 3 is sent as columnid "4".
		params.put("columnid", columnid + "");

		params.put("count", pageHolder.getPageSize() + "");

		if (classId == 0) {
			params.put("page", page + "");
			MAsyncTask.invokeApi(InvokeRequestCategory.TOUTIAO, RequestInterface.INVOKE_TOUTIAO_GETRECOMMENDLIST, params, this);

			// Posting the completion lets the pull indicator finish after the current UI pass,
			// without waiting for the reply.
			new Handler().post(new Runnable() {
				public void run() {
					listView.onRefreshComplete();
				}
			});
		} else {
			// maxId is never changed, so minitemid is always sent as "0".
			int maxId = 0;
			String maxItemId = null;

			// For later pages the last shown item's id is the cursor; for page 1, or with no
			// items, a fresh PageHolder supplies it, which also discards the previous paging
			// state.
			if (this.page != 1 && items != null && items.size() != 0) {
				maxItemId = items.get(items.size() - 1).getId() + "";
			} else {
				pageHolder = new PageHolder();
				maxItemId = pageHolder.getMax_id() + "";
			}

			params.put("minitemid", maxId + "");
			params.put("maxitemid", maxItemId + "");
			params.put("classid", classId + "");

			MAsyncTask.invokeApi(InvokeRequestCategory.TOUTIAO, RequestInterface.INVOKE_TOUTIAO_GETDATALIST, params, this);

		}

	}

	public ChannelPageContent getAdapter() {
		return adapter;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// One is subtracted because the list's positions count the refresh header row ahead of the
		// data rows.
		Items item = adapter.getItems().get(position - 1);
		// The item is marked read, stored, and redrawn before it is passed to the listener.
		item.setIs_read("1");
		MailDb.getInstance().update(item);
		adapter.notifyDataSetChanged();

		if (listener != null){
			listener.onItemSelected(menuType, item, classId);
		}

	}

	public PopupWindow getPopupWindow(){
		if (adapter instanceof ChannelSettingsFragment) {
			return ((ChannelSettingsFragment)adapter).getPopupWindow();
		} else {
			return null;
		}
	}

	/**
	 * 加载数据
	 * @param page 页号
	 */
	private void loadPage(int page){

		// 判断页号
		if (page == 1) {
			//重置Adapter
			pageHolder = new PageHolder();
			clearAdapter();
		}

		// A morid above -1 sends the page to the network; otherwise the page is read only from the
		// cache.
		this.page = page;
		pageHolder.setPageNumber(this.page);

		//加载更新
		if (pageHolder.getMorid() > -1){
			requestItems(this.page);
		} else {
			pageHolder = MailDb.getInstance().queryHeadline(pageHolder, classId, menuType + 1);
			if (pageHolder != null && 0 != pageHolder.getDataList().size()) {
				items.clear();
				items.addAll(pageHolder.getDataList());
				updateAdapter();
			} else {
				if (showNoMoreTip) {
					ToastUtil.showToast(context, R.string.no_more_data);
				}
				if (pageHolder != null) {
					// The holder keeps the current page number, while page drops back by one, so
					// the next pull up asks for the same page again.
					pageHolder.setPageNumber(this.page--);
				}

				new Handler().post(new Runnable() {
					public void run() {
						listView.onRefreshComplete();
					}
				});
			}
		}

	}

	private void updateAdapter(){
		// The adapter is replaced only when its class differs from the one this menuType needs, so
		// reloads of the same type keep it; values outside 0 to 8 leave it as it is.
		switch (menuType) {
			case 0:
				if (!(adapter instanceof ChannelSettingsFragment)) {
					adapter = new ChannelSettingsFragment(context);
					((ChannelSettingsFragment)adapter).setSourceType(classId);
					listView.setAdapter(adapter);
				}
				break;
			case 1:
				if (!(adapter instanceof NewsAdapter)) {
					adapter = new NewsAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 2:
				if (!(adapter instanceof ReadAdapter)) {
					adapter = new ReadAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 3:
				if (!(adapter instanceof ImageTextAdapter)) {
					adapter = new ImageTextAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 4:
				if (!(adapter instanceof VideoAdapter)) {
					adapter = new VideoAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 5:
				if (!(adapter instanceof GalleryAdapter)) {
					adapter = new GalleryAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 6:
				if (!(adapter instanceof AdAdapter)) {
					adapter = new AdAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 7:
				if (!(adapter instanceof TopicAdapter)) {
					adapter = new TopicAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
			case 8:
				if (!(adapter instanceof SearchAdapter)){
					adapter = new SearchAdapter(context);
					listView.setAdapter(adapter);
				}
				break;
		}

		emptyView.setVisibility(View.GONE);

		// The swap is posted to run after the current UI pass; page 1 replaces the adapter's rows
		// and later pages append the batch.
		new Handler().post(new Runnable() {
			public void run() {
				listView.onRefreshComplete();

				if (page == 1) {
					adapter.setItems(items);
				} else {
					adapter.addItems(items);
				}
			}
		});

	}

	public void deleteItem(int aid){
		if (aid >= 0){
			// Only menuType 0 removes the row from the visible adapter; every type deletes the
			// cached row.
			if (menuType == 0){
				((ChannelSettingsFragment)adapter).removeItem(aid);
			}

			String sql = "delete from items where id = '" + aid + "'";
			MailDb.getInstance().delete(sql);
		}
	}

	public void onPreExecute(TaskMessage taskMessage, RequestInterface requestInterface) {

	}

	public void onPostExecute(TaskMessage taskMessage, RequestInterface requestInterface, String data) {
		// The pull indicator is ended before the reply is parsed, whatever its content.
		if (listView != null){
			listView.onRefreshComplete();
		}

		switch (requestInterface) {
			case INVOKE_TOUTIAO_GETRECOMMENDLIST:
				// This exact reply text is treated as a failed call and is otherwise ignored.
				if (!data.equals("API METHOD ERROR")) {
					Jmodel jmodel = GsonUtils.getJmodel(data,new TypeToken<List<Items>>() {}.getType());
					if ("0".equals(jmodel.getError_code())){
						List<Items> list = (List<Items>) jmodel.getData();
						if (list == null || 0 == list.size()){
							if (showNoMoreTip) {
								ToastUtil.showToast(context, R.string.no_more_data);
							}

							// An empty reply shows the empty view only on page 1, so a later page
							// that comes back empty keeps the current rows.
							if (1 == page) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}

						} else {
							items.clear();
							items.addAll(list);
							updateAdapter();
						}
					} else {
						ToastUtil.showToast(context, jmodel.getError_description());
					}
				}
				break;
			// Rows from this request are first written to the cache and then read back from it, so
			// the list always shows what the cache holds.
			case INVOKE_TOUTIAO_GETDATALIST:
				if (!data.equals("API METHOD ERROR")) {
					Jmodel jmodel = GsonUtils.getJmodel(data,new TypeToken<List<Items>>() {}.getType());
					if ("0".equals(jmodel.getError_code())){
						List<Items> list = (List<Items>) jmodel.getData();
						if (list == null || 0 == list.size()) {
							if (showNoMoreTip) {
								ToastUtil.showToast(context, R.string.no_more_data);
							}

							if (1 == page) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
							// Leaves the switch, so an empty reply skips the cache reread below.
							break;

						} else {
							pageHolder.setDataList(list);
							MailDb.getInstance().createBathHeadline(pageHolder, menuType + 1, classId, refreshFromTop);
						}

					} else if ("26001".equals(jmodel.getError_code())) {
						// Error 26001 sends message 0 to the current fragment's handler; after it,
						// and after any other error code, the cache is still reread and shown.
						Message msg = Message.obtain();
						msg.what = 0;
						((ToutiaoActivity) context).getCurrentFragment().getHandler().sendMessage(msg);
					}

					pageHolder = MailDb.getInstance().queryHeadline(pageHolder, classId, menuType + 1);
					if (pageHolder != null && 0 != pageHolder.getDataList().size()) {
						items.clear();
						items.addAll(pageHolder.getDataList());
						updateAdapter();
					}

				}
				break;

			default:
				break;
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Any scroll dismisses the popup of the channel settings adapter.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (adapter != null){
			if (adapter instanceof ChannelSettingsFragment){
				((ChannelSettingsFragment)adapter).dismissPopup();
			}
		}
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The class id saved in preferences replaces the current one before each reload, if one is
		// saved.
		String classIdStr = SharedPreferencesUtil.getString(context, "classId", "");
		if (!TextUtils.isEmpty(classIdStr)) {
			this.classId = Integer.parseInt(classIdStr);
		}
		refreshFromTop = true;
		requestItems(1);

	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String classIdStr = SharedPreferencesUtil.getString(context, "classId", "");
		if (!TextUtils.isEmpty(classIdStr)) {
			this.classId = Integer.parseInt(classIdStr);
		}
		refreshFromTop = false;
		loadPage(page + 1);
		// Set after loadPage runs, so a first pull up served only from the cache shows no toast,
		// while replies that arrive later do.
		showNoMoreTip = true;
	}

	public int getMenuType() {
		return menuType;
	}

	public void setMenuType(int menuType) {
		this.menuType = menuType;
	}

	public interface OnTabItemClickListener {
		public void onItemSelected(int menuType, Items items, int classId);
	}

}
