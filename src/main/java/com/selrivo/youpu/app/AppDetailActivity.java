/*
 * Shows one app's name, description and icon, passed in as the "app_data" extra, with a single
 * button that either opens the app or adds it to the home list. addMode decides the button's look
 * and click action. Adding marks the app's row as stored in AppDb, then posts every app's id and
 * store flag to the server, and the reply comes back through onPostExecute into handleResponse.
 * init must load the intent data before the views are built, because initViews reads appData and
 * imageOptions.
 */
package com.selrivo.youpu.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.UploadAppReq;
import com.selrivo.youpu.vo.UploadAppRes;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.IProgressDialog;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ImageLoaderUtil;
import com.galnovex.chaoke.base.esn.util.StringUtils;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDetailActivity extends MFragmentActivity2 implements INavBar, MAsyncTask.NewOnTaskListener {

	private Button actionButton;

	private ImageView logo;

	private AppDate appData;

	/**
	 * True means the button opens the app and false means it adds it; addToHome flips it to true
	 * after a successful local update.
	 */
	private boolean addMode;

	private DisplayImageOptions imageOptions;

	private View calendarLayout;

	private TextView weekTextView, weekNumTextView;

	private IProgressDialog progressDialog;

	private SharedPreferences prefs;

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, Object responseModel) {
		// Every task result is routed to handleResponse, so a response model that is not a Jmodel
		// throws ClassCastException here.
		handleResponse(message, ri, (Jmodel) responseModel);
	}

	@Override
	protected void init(Bundle savedInstanceState) {

		// Runs before setContentView and initViews because initViews dereferences appData and uses
		// imageOptions.
		initData();

		setContentView(R.layout.activity_app_detail);

		initViews();
	}

	private void initData() {

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();

		// initViews reads this object's name, description, icon and id, so the "app_data" extra is
		// required.
		appData = (AppDate) bundle.getSerializable("app_data");

		addMode = intent.getBooleanExtra("classify_is_add", false);

		prefs = UnifyAppManager.getInstance().getSharedPreferences2();

		imageOptions = ImageLoaderUtil.getDisplayImageOptions(R.drawable.app_icon_default,
				new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(Util.dip2px(this, 15f)));// 应用详情页图标圆弧
	}

	protected void initViews() {

		// progressDialog stays null unless this activity's class hierarchy implements
		// IProgressDialog.
		if (this instanceof IProgressDialog) {
			progressDialog = (IProgressDialog) this;
		}

		logo = (ImageView) this.findViewById(R.id.logo);
		TextView name = (TextView) this.findViewById(R.id.name);
		TextView des = (TextView) this.findViewById(R.id.app_des);
		actionButton = (Button) this.findViewById(R.id.btn);

		name.setText(appData.getName());
		if (StringUtils.isNullOrEmpty(appData.getDes()))
			des.setText(getString(R.string.no_description));
		else
			des.setText(appData.getDes());
		ImageLoader.getInstance().displayImage(appData.getIcon(), logo, imageOptions);

		// The same flag that picks the button style here is read again at click time.
		if (addMode) {
			showOpenButton();
		} else {
			showAddButton();
		}

		calendarLayout = this.findViewById(R.id.calendar_layout);

		weekTextView = (TextView) this.findViewById(R.id.week_tv);

		weekNumTextView = (TextView) this.findViewById(R.id.week_num_tv);

		// Only this one id shows the live date block; every other app hides it.
		if (appData.getId().equals("25")) {
			// 如果是日历应用，显示动态的日期信息

			weekTextView.setText(weekdayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));

			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

			String dayText = day + "";

			// Pads to two digits, so day 5 shows "05" and day 12 shows "12".
			if (day < 10) {
				dayText = "0" + dayText;
			}

			weekNumTextView.setText(dayText);

			calendarLayout.setVisibility(View.VISIBLE);
		} else {
			calendarLayout.setVisibility(View.GONE);
		}

		actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is read on each click, so once addToHome has set it, a second tap opens
				// the app instead of adding it again.
				if (addMode) {
					// 打开应用
					openApp();
				} else {
					// 添加应用到首页
					addToHome();
				}
			}
		});
	}

	/**
	 * 设置按钮为打开状态
	 */
	private void showOpenButton() {

		actionButton.setBackgroundResource(R.drawable.selector_app_open);
		actionButton.setText(getString(R.string.open));
		actionButton.setTextColor(getResources().getColor(R.color.app_text_gray));

	}

	/**
	 * 设置按钮为添加应用状态
	 */
	private void showAddButton() {

		actionButton.setBackgroundResource(R.drawable.selector_app_add);
		actionButton.setText(getString(R.string.add_sort_app));
		actionButton.setTextColor(getResources().getColor(R.color.app_center_red));

	}

	/**
	 * 添加此应用，数据库指示标志设为已添加
	 */
	private void markAsStored() {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Places the added app after every other one; if the largest order is 7, this row gets 8.
		map.put("display_order", AppDb.getInstance().getBigeestOrder() + 1);
		map.put("is_store", "1");
		AppDb.getInstance().update(App.class, map, "id", appData.getId());

	}

	/**
	 * 从数据库加载本地存储的应用信息
	 */
	private List<App> loadStoredApps() {
		// Returns every app row, stored or not, sorted by display_order.
		return AppDb.getInstance().queryForAllOrderby(App.class, "display_order", true);
	}

	/**
	 * 将应用码、添加状态拼成POST所需对象
	 */
	private List<UploadAppReq> buildUploadRequests() {

		List<App> apps = loadStoredApps();

		// One request per app row, pairing its id with is_store sent as is_home, in display order;
		// null only if the query itself returns null.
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
			// The whole list goes out as one JSON string in the "apply" form field, so the server
			// receives every app's state and not just the one added.
			formData.put("apply", GsonUtils.toJson(requests));

			// The post is asynchronous, and this activity receives the result as the task
			// listener.
			MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP,
					ESNConstants.RequestInterface.INVOKE_APP_UPLOAD_APP_ORDER, formData, 2),
					new CommonDataParser(new TypeToken<UploadAppRes>() {
					}.getType()), AppDetailActivity.this);

		}

	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri) {

	}

	public void handleResponse(MAsyncTask.TaskMessage message, ESNConstants.RequestInterface ri, Jmodel bean) {

		try {

			// Any error code other than "0" goes to the shared error display, and no further
			// handling is done.
			if (!"0".equals(bean.getError_code())) {
				// 请求结果错误
				// 处理服务器统一错误提示

				HttpResultUtil.showErrorByTipLevel(AppDetailActivity.this, bean);

				return;
			}

			switch (ri) {

			case INVOKE_APP_UPLOAD_APP_ORDER: {

				UploadAppRes data = (UploadAppRes) bean.getData();
				// Success requires non-null data with result 1; otherwise the server's
				// error_description is toasted, and success changes nothing on screen.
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
			// Any exception thrown while handling the response is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 打开应用
	 */
	private void openApp() {

		// Opening is delegated to ImAppManager with this app's id and a null third argument.
		ImAppManager.getInstance().requestWithThrottle(AppDetailActivity.this, appData.getId(), null);

	}

	/**
	 * 添加应用到首页
	 */
	private void addToHome() {

		// The database is updated before uploading because buildUploadRequests reads the stored
		// flags back from AppDb.
		markAsStored();

		uploadAppOrder();

		showOpenButton();

		addMode = true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void updateNavTitle(String title) {

	}

	@Override
	public NavBar getNavBar() {
		// No nav bar is provided, so callers get null.
		return null;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values 1 (Sunday) through 7 (Saturday) to weekday names; any other
	 * value returns null.
	 */
	private String weekdayName(int day) {

		String weekDayName = null;
		switch (day) {
		case 1:
			weekDayName = "星期日";
			break;
		case 2:
			weekDayName = "星期一";
			break;
		case 3:
			weekDayName = "星期二";
			break;
		case 4:
			weekDayName = "星期三";
			break;
		case 5:
			weekDayName = "星期四";
			break;
		case 6:
			weekDayName = "星期五";
			break;
		case 7:
			weekDayName = "星期六";
			break;
		}

		return weekDayName;

	}
}
