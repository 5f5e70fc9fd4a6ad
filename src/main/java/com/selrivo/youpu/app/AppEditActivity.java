/*
 * Lets the user reorder home apps in a draggable grid and saves the new order both locally and on
 * the server. Stored apps are loaded on a background thread, and the adapter and drag listener are
 * then built on the UI thread. Each drag moves the item in the adapter's list, and swapOrder
 * rewrites display_order in AppDb. Leaving through the nav bar's right button or Back clears the
 * DELETE_STATUS preference and posts every app's state to the server. The activity is registered
 * with EventBus from onCreate to onDestroy, so an AppDatabaseUpdateEvent reloads the list.
 */
package com.selrivo.youpu.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.adapter.AppHomeAdapter;
import com.selrivo.youpu.view.DragGridView;
import com.selrivo.youpu.view.EditDialog;
import com.selrivo.youpu.vo.UploadAppReq;
import com.selrivo.youpu.vo.UploadAppRes;
import com.galnovex.chaoke.base.esn.BaseActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.events.AppDatabaseUpdateEvent;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEditActivity extends BaseActivity implements MAsyncTask.NewOnTaskListener {

	private NavBar navBar;

	private AppHomeAdapter adapter;

	private SharedPreferences prefs;

	private DragGridView gridView;

	/**
	 * Assigned from a background thread in initAdapter, and replaced in reloadApps.
	 */
	private List<App> apps;

	/**
	 * Kept as a field because the dialog's click handler passes the builder back to
	 * isCheckboxChecked.
	 */
	private EditDialog.EditDialogBuilder alertDialog;

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, Object responseModel) {
		handleResponse(message, ri, (Jmodel) responseModel);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_app_edit);
		// Unregistered in onDestroy; while registered, onEventMainThread receives database update
		// events.
		EventBus.getDefault().register(this);
		prefs = UnifyAppManager.getInstance().getSharedPreferences2();

		// initViews must run first because the posted adapter setup uses gridView.
		initViews();
		initAdapter();

	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		// 从数据库取得显示数据，初始化Adapter
		new Thread() {
			public void run() {
				// The database query runs off the main thread, and only the view work is posted
				// back with runOnUiThread.
				apps = loadStoredApps();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adapter = new AppHomeAdapter(AppEditActivity.this, apps);
						gridView.setAdapter(adapter);
						// DELETE_STATUS is set true once the grid is built, and cleared again on
						// exit or reload.
						setDeleteStatus(true);
						gridView.setDeleteEnabled(false);
						adapter.setNotifyEnabled(true);
						refreshAdapter();
						// 初始化DragGridView拖拽监听
						gridView.setOnRearrangeListener(new DragGridView.OnRearrangeListener() {

							@Override
							public void onRearrange(final int oldIndex, final int newIndex) {
								// 数据库层次修改顺序
								App item = adapter.getApp(oldIndex);
								// Adapter notifications stay off while the list is changed
								// on the UI thread. They are turned back on, followed
								// by a refresh, on the UI thread.
								adapter.setNotifyEnabled(false);
								// Moving the item in the adapter list comes before swapOrder,
								// which reads positions from that same list.
								adapter.removeApp(item);
								adapter.insertApp(item, newIndex);
								swapOrder(oldIndex, newIndex);
								// Posted, so they run after this drag callback has returned.
								gridView.post(new Runnable() {

									@Override
									public void run() {
										adapter.setNotifyEnabled(true);
										refreshAdapter();
									}
								});
							}
						});
					}
				});
			}
		}.start();
	}

	private void setDeleteStatus(boolean deleteStatus) {
		// commit writes the preference synchronously before returning.
		prefs.edit().putBoolean("DELETE_STATUS", deleteStatus).commit();
	}

	/**
	 * 将应用码、添加状态拼成POST所需对象
	 */
	private List<UploadAppReq> buildUploadRequests() {

		// Reads all apps, not only stored ones, so the server gets every id with its current
		// is_store flag.
		List<App> apps = loadAllApps();

		if (apps != null && apps.size() >= 0) {
			List<UploadAppReq> requests = new ArrayList<UploadAppReq>();
			for (App app : apps) {
				UploadAppReq request = new UploadAppReq();
				request.setId(app.getId());
				request.setIs_home(app.getIs_store());
				requests.add(request);
			}
			return requests;
		}
		return null;
	}

	/**
	 * 将应用码、添加状态传递给服务器
	 */
	private void uploadAppOrder() {

		Map<String, String> formData = new HashMap<String, String>();

		List<UploadAppReq> requests = buildUploadRequests();

		if (requests != null && requests.size() >= 0) {
			// Serialized as one JSON string under the "apply" form field.
			formData.put("apply", GsonUtils.toJson(requests));

			MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP,
					ESNConstants.RequestInterface.INVOKE_APP_UPLOAD_APP_ORDER, formData, 2),
					new CommonDataParser(new TypeToken<UploadAppRes>() {
					}.getType()), AppEditActivity.this);

		}

	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri) {

	}

	public void handleResponse(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, Jmodel bean) {

		try {

			if (!"0".equals(bean.getError_code())) {
				// 请求结果错误
				// 处理服务器统一错误提示

				HttpResultUtil.showErrorByTipLevel(AppEditActivity.this, bean);

				return;
			}

			switch (ri) {

			case INVOKE_APP_UPLOAD_APP_ORDER: {

				UploadAppRes data = (UploadAppRes) bean.getData();
				// Success requires non-null data with result 1; otherwise the server's
				// error_description is toasted.
				if (data == null || data.getResult() != 1) {
					ToastUtil.showToast(this, bean.getError_description());
					// 请求结果错误
					return;
				}

			}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void refreshAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Shifts display_order values along the range between the two positions and saves each changed
	 * row. For example, with orders 10, 20, 30 at positions 1 to 3, and old 3 to new 1, the
	 * positions get 20, 30, 10. With old 1 to new 3, they get 30, 10, 20.
	 */
	private void swapOrder(int oldPosition, int newPosition) {
		List<App> list = adapter.getApps();
		// Captured before the loop, which never writes this position, so it keeps its object for
		// the final assignment.
		App oldApp = list.get(oldPosition);
		App newApp = list.get(newPosition);

		if (oldPosition > newPosition) {
			int newOrder = newApp.getDisplay_order();
			for (int i = 0; i < oldPosition - newPosition; i++) {
				list.get(newPosition + i).setDisplay_order(list.get(newPosition + i + 1).getDisplay_order());
				AppDb.getInstance().update(list.get(newPosition + i));
			}
			oldApp.setDisplay_order(newOrder);

			AppDb.getInstance().update(oldApp);
		} else {
			int newOrder = newApp.getDisplay_order();
			for (int i = 0; i < newPosition - oldPosition; i++) {
				list.get(newPosition - i).setDisplay_order(list.get(newPosition - i - 1).getDisplay_order());
				AppDb.getInstance().update(list.get(newPosition - i));
			}
			oldApp.setDisplay_order(newOrder);

			AppDb.getInstance().update(oldApp);
		}

	}

	private List<App> loadStoredApps() {
		// Only rows whose is_store is 1, sorted by display_order.
		return AppDb.getInstance().queryForAllOrderby(App.class, "is_store", 1, "display_order", true);
	}

	private List<App> loadAllApps() {
		return AppDb.getInstance().queryForAllOrderby(App.class, "display_order", true);
	}

	private void initViews() {

		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.getLeftBt().setVisibility(View.GONE);
		gridView = (DragGridView) findViewById(R.id.app_gridview);
		navBar.setOnClickListener(new NavRightClickListener());
		// Defaults to true, so the alert shows until the user saves false through the dialog.
		if (prefs.getBoolean("show_edit_alert", true))
			showEditAlert();

	}

	private void showEditAlert() {

		alertDialog = new EditDialog.EditDialogBuilder(this).setMessage(getResources().getString(R.string.app_delect)).setCheckBox("不再提示", true).setButton("我知道了", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A checked box stores false and suppresses future alerts; an unchecked box stores
				// true, so the alert appears next time.
				if (((EditDialog) dialog).isCheckboxChecked(alertDialog)) {
					prefs.edit().putBoolean("show_edit_alert", false).commit();
				} else {
					prefs.edit().putBoolean("show_edit_alert", true).commit();
				}

			}
		});
		alertDialog.create().show();

	}

	private class NavRightClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 监听导航条右侧完成按钮
			switch (v.getId()) {
			case R.id.nav_right_tv:
				// The result is set and the order uploaded before finish, so the caller sees
				// RESULT_OK and the post is already dispatched.
				setResult(RESULT_OK);
				setDeleteStatus(false);
				uploadAppOrder();
				finish();
				break;
			default:
				break;
			}
		}

	}

	public void onEventMainThread(AppDatabaseUpdateEvent event) {
		// 响应AppDatabaseUpdateEvent事件
		if (event.isUpdate)
			reloadApps();

	}

	/**
	 * 重新从数据库读取应用列表并调用Adapter刷新界面
	 */
	public void reloadApps() {
		new Thread(new Runnable() {
			public void run() {
				// If the initial load has not set apps yet, nothing is queried and loaded stays
				// null.
				final List<App> loaded = apps != null ? loadStoredApps() : null;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// When loaded is null, the adapter is given the existing list unchanged.
						if (loaded != null) {
							apps.clear();
							apps = loaded;
						}
						if (adapter != null) {
							adapter.setApps(apps);
							adapter.notifyDataSetChanged();
							// DELETE_STATUS is cleared only when an adapter exists to refresh.
							prefs.edit().putBoolean("DELETE_STATUS", false).commit();
						}
					}
				});
			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		// Back closes the screen through super first, and then still clears DELETE_STATUS and
		// posts the order, just as the nav button does.
		super.onBackPressed();
		setDeleteStatus(false);
		uploadAppOrder();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gridView != null) {
			// Ends any drag or scroll in progress so that neither continues while the activity is
			// paused.
			gridView.endDrag();
			gridView.stopScroll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
