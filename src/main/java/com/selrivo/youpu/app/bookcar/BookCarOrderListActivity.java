/*
 * Shows the member's car bookings in two tabs, switched by a radio group: orders still open and
 * orders with status 2. init creates both adapters and sets up the TabHost, which calls
 * createTabContent to inflate each tab's pull-to-refresh list, then requests the order list. Every
 * pull on either list repeats that same request. onPostExecute splits the single reply between the
 * two adapters. The nav bar's right text toggles an edit mode that shows row checkboxes on the
 * processed tab.
 */
package com.selrivo.youpu.app.bookcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.CommonAdapter;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.ViewHolder;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.BookCarOrder;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookCarOrderListActivity extends MFragmentActivity2 implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener,
		CompoundButton.OnCheckedChangeListener, TabHost.TabContentFactory {
	private NavBar navBar;
	private TabHost tabHost;
	private OrderAdapter processingAdapter;
	private OrderAdapter processedAdapter;
	
	/**
	 * Built inside createTabContent: the processing list exists once the first addTab makes its
	 * tab current, but the processed list stays null until its tab is first shown, which is why
	 * onPostExecute checks only that one for null.
	 */
	private PullToRefreshListView processingListView;
	private PullToRefreshListView processedListView;
	/**
	 * Each tag is both the tab key and its indicator label, and createTabContent compares against
	 * it to decide which list to build.
	 */
	private final String processingTag = "processing";
	private final String processedTag = "processed";
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_app_book_car_order_list);
		
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(antiFastClickListener);
		
		((RadioGroup) findViewById(R.id.order_rg)).setOnCheckedChangeListener(this);
		
		processingAdapter = new OrderAdapter(this);
		processedAdapter = new OrderAdapter(this);
		// Only the processed adapter forwards its checkbox changes to this activity; the
		// processing adapter is given no listener.
		processedAdapter.setCheckedChangeListener(this);
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		tabHost.setup();
		
		TabHost.TabSpec processingSpec = tabHost.newTabSpec(processingTag).setIndicator(processingTag)  
                .setContent(this);
		// Adding the first tab makes it current, so TabHost calls createTabContent for it at this
		// point.
		tabHost.addTab(processingSpec);
		
		TabHost.TabSpec processedSpec = tabHost.newTabSpec(processedTag).setIndicator(processedTag)  
                .setContent(this);
		tabHost.addTab(processedSpec);
		
		// Started only after both tabs are added, so the processing list already exists when the
		// reply reaches onPostExecute.
		loadOrders();
	}
	
	/**
	 * The request is fixed at page 1, 10 orders, status 0, and both pull directions call it, so
	 * pulling up asks for the same first page as pulling down.
	 */
	private void loadOrders() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(UserInfoManager.getInstance().getMuserId()));
		params.put("page", String.valueOf(1));
		params.put("pageSize", String.valueOf(10));
		params.put("status", String.valueOf(0));
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.BOOK_CAR, ESNConstants.RequestInterface.INVOKE_BOOK_CAR_GET_USER_ORDER_LIST, params, this);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Processing disables the right nav button; processed shows it as the edit text, whose
		// taps the nav listener uses to toggle the processed adapter's edit mode.
		switch (checkedId) {
		case R.id.processing_order:
			navBar.setRightMode(NavBar.RightMode.DISABLED);
			tabHost.setCurrentTabByTag(processingTag);
			break;
		case R.id.processed_order:
			navBar.setRightMode(NavBar.RightMode.TEXT);
			navBar.setRightText(getResources().getString(R.string.edit));
			tabHost.setCurrentTabByTag(processedTag);
			break;
		default:
			break;
		}
	}
	
	@Override
	public View createTabContent(String tag) {
		// Returns null for a tag other than the two known ones. Both tabs inflate the same layout
		// and get the same refresh and click listeners, so onItemClick tells the lists apart only
		// by reading the item from the tapped list's adapter.
		View view = null;
		if(tag.equals(processingTag)) {
			view = LayoutInflater.from(this).inflate(R.layout.app_bookcar_order_list, null);
			processingListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
			processingListView.setAdapter(processingAdapter);
			processingListView.setOnRefreshListener(this);
			processingListView.setOnItemClickListener(this);
		} else if(tag.equals(processedTag)) {
			view = LayoutInflater.from(this).inflate(R.layout.app_bookcar_order_list, null);
			processedListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
			processedListView.setAdapter(processedAdapter);
			processedListView.setOnRefreshListener(this);
			processedListView.setOnItemClickListener(this);
		}
		return view;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadOrders();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadOrders();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage,
			ESNConstants.RequestInterface requestInterface, String resultString) {
		super.onPostExecute(taskMessage, requestInterface, resultString);
		// Called unguarded because the first tab's list is built during init, before any request
		// can finish.
		processingListView.onRefreshComplete();
		if(processedListView != null) {
			processedListView.onRefreshComplete();
		}
		switch (requestInterface) {
		case INVOKE_BOOK_CAR_GET_USER_ORDER_LIST:
			Jmodel jmodel = GsonUtils.getJmodel(resultString, new TypeToken<List<BookCarOrder>>(){}.getType());
			// Only error code "0" updates the tabs; on any other code both adapters keep their
			// previous rows.
			if(jmodel.getError_code().equals("0")) {
				List<BookCarOrder> orders = (List<BookCarOrder>) jmodel.getData();
				// Collects status-2 orders while the loop removes them from orders: statuses [1,
				// 2, 3, 2] leave [1, 3] for processing and the two status-2 orders, in their
				// original order, for processed.
				List<BookCarOrder> providedOrders = new ArrayList<BookCarOrder>();
				// Completed orders (status 2) move to the processed tab
				for (Iterator<BookCarOrder> iterator = orders.iterator(); iterator.hasNext();) {
					BookCarOrder bookCarOrder = iterator.next();
					if(bookCarOrder.getStatus() == 2) {
						providedOrders.add(bookCarOrder);
						// Removing through the iterator allows deletion during the loop; calling
						// orders.remove here would throw ConcurrentModificationException. This
						// changes the list taken from jmodel.getData() in place.
						iterator.remove();
					}
				}
				processingAdapter.setData(orders);
				processedAdapter.setData(providedOrders);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped order's int id is passed as the extra "id" to BookCarOrderDetailActivity;
		// this screen stays open underneath.
		BookCarOrder order = (BookCarOrder) parent.getAdapter().getItem(position);
		int orderId = order.getId();
		Intent intent = new Intent(this, BookCarOrderDetailActivity.class);
		intent.putExtra("id", orderId);
		startActivity(intent);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
	
	private AntiFastClickListener antiFastClickListener = new AntiFastClickListener() {
		@Override
		public void onValidClick(View view) {
			switch (view.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				onBackPressed();
				break;
				
			case R.id.nav_right_tv:
				// Toggles the processed adapter's edit mode and swaps the right text between the
				// edit string and "完成" to match the new mode.
				if(processedAdapter.isEditMode()) {
					processedAdapter.setEditMode(false);
					navBar.setRightText(getResources().getString(R.string.edit));
				} else {
					processedAdapter.setEditMode(true);
					navBar.setRightText("完成");
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Row adapter for BookCarOrder items with an edit mode that shows a checkbox per row; it
	 * registers itself as every row checkbox's listener and relays events to checkedChangeListener
	 * when one is set.
	 */
	class OrderAdapter extends CommonAdapter implements CompoundButton.OnCheckedChangeListener {
		private CompoundButton.OnCheckedChangeListener checkedChangeListener;
		private boolean editMode = false;
		
		@Override
		public void convert(ViewHolder holder, Object item, int position) {
			bindItem(holder, (BookCarOrder) item, position);
		}
		
		public OrderAdapter(Context context) {
			super(context, R.layout.list_item_book_car_order);
		}
		
		public boolean isEditMode() {
			return editMode;
		}

		/**
		 * notifyDataSetChanged redraws the rows so bindItem shows or hides each checkbox for the
		 * new mode.
		 */
		public void setEditMode(boolean editMode) {
			this.editMode = editMode;
			notifyDataSetChanged();
		}

		public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
			this.checkedChangeListener = checkedChangeListener;
		}

		public void bindItem(ViewHolder holder, BookCarOrder order, int position) {
			CheckBox checkBox = (CheckBox) holder.getView(R.id.operation_cb);
			// The tag carries the row's order so a checkbox listener can find which order was
			// checked; tag, listener and visibility are set on every bind, so a reused row view
			// never keeps a previous order's state.
			checkBox.setTag(order);
			checkBox.setOnCheckedChangeListener(this);
			if(editMode) {
				holder.setVisibility(R.id.operation_cb, View.VISIBLE);
			} else {
				holder.setVisibility(R.id.operation_cb, View.GONE);
			}
			holder.setText(R.id.time, order.getStime());
			// Status 1 shows the cancel-order label, 2 completed and 3 cancelled; other status
			// values set no operation text.
			switch (order.getStatus()) {
			case 1:
				holder.setText(R.id.operation, "取消订单");
				break;
				
			case 2:
				holder.setText(R.id.operation, "已完成");
				break;
				
			case 3:
				holder.setText(R.id.operation, "已取消");
				break;

			default:
				break;
			}
			
			holder.setText(R.id.start_address, order.getSplace());
			holder.setText(R.id.end_address, order.getEplace());
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Relays only when a listener was set, so checkbox changes on the processing adapter
			// go nowhere.
			if(checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(buttonView, isChecked);
			}
		}
	}
}
