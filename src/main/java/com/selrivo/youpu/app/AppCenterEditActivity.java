/*
 * Lets the user choose which apps appear and in what order, using AppCommonUseFragment under a nav
 * bar. On the Done button it writes each changed app's is_store flag and a new display_order to
 * AppDb, then posts the whole ordered list to the server, and finishes with extra_is_app_change
 * when the fragment reports changes. Server replies come back through onPostExecute into
 * handleResult, which shows an error or a toast when the call fails. Back also uploads the stored
 * order but finishes without setting a result.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.vo.AppDate;
import com.selrivo.youpu.vo.UploadAppReq;
import com.selrivo.youpu.vo.UploadAppRes;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.db.AppDb;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.App;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCenterEditActivity extends MFragmentActivity2 implements MAsyncTask.NewOnTaskListener, View.OnClickListener {

	private FrameLayout fragmentContainer;
	private NavBar navBar;
	private AppCommonUseFragment appFragment;

	@Override
	public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object jmodel) {
		// The parsed server reply is cast to Jmodel so handleResult can read error_code and data.
		handleResult(taskMessage, requestInterface, (Jmodel) jmodel);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_app_center_edit);
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(this);
		navBar.setRightText(getString(R.string.complete));
		navBar.setRightText(true, getResources().getColor(R.color.main_text_color));
		navBar.setRightMode(NavBar.RightMode.TEXT);
		initFragment();
	}

	private void initFragment() {
		fragmentContainer = (FrameLayout) findViewById(R.id.fl_fragment);
		appFragment = new AppCommonUseFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, appFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left_bt:
			finish();
			break;
		case R.id.nav_right_tv:
			// The database is updated first so that buildUploadList reads the new values. The
			// screen then finishes right after the post is started, without waiting for the reply.
			updateDisplayOrder();
			uploadOrder();
			this.finishWithResult(new Intent());
			break;
		}
	}

	/**
	 * 完成后返回
	 */
	private void finishWithResult(Intent appIntent) {
		// The change flag is set only when the fragment returns a non-null, non-empty list of
		// changed apps.
		if((appFragment.getChangedApps() != null) && (appFragment.getChangedApps().size() > 0)) {
			appIntent.putExtra("extra_is_app_change", true);
		}
		setResult(Activity.RESULT_OK , appIntent);
		finish();
	}
	
	/**
	 * 保存顺序
	 */
	private void updateDisplayOrder() {
		// One map is reused for every app and cleared at the top of each pass, so no column
		// carries over from the previous app.
		HashMap<String, Object> values = new HashMap<String, Object>();
		
		for(AppDate app : appFragment.getChangedApps()) {
			values.clear();
			// is_store
			values.put("is_store", app.getIs_home());
			// display_order
			if(app.getIs_new_first().equals("0")) {
				values.put("display_order", AppDb.getInstance().getBigeestOrder().intValue() + 1);
			} else {
				values.put("display_order", AppDb.getInstance().getSmallestOrder().intValue() - 1);
			}
			// Only the App row whose id column equals the changed app's id is updated.
			AppDb.getInstance().update(App.class, values, "id", app.getId());
		}
	}

	/**
	 * build请求数据
	 */
	private List<UploadAppReq> buildUploadList() {
		// Apps come back ordered by display_order, and the upload list keeps that order.
		List<App> apps = queryApps();
		List<UploadAppReq> list = null;
		if (apps != null && apps.size() >= 0) {
			list = new ArrayList<UploadAppReq>();
			for (App app : apps) {
				UploadAppReq uar = new UploadAppReq();
				uar.setId(app.getId());
				// The server's is_home field is filled from the local is_store column.
				uar.setIs_home(app.getIs_store());
				list.add(uar);
			}
		}

		return list;
	}

	/**
	 * 上传顺序
	 */
	private void uploadOrder() {
		Map<String, String> params = new HashMap<String, String>();
		List<UploadAppReq> list = buildUploadList();
		if (list != null && list.size() >= 0) {
			// The list is sent as a JSON array under the "apply" parameter.
			params.put("apply", GsonUtils.toJson(list));
			NewRequestModel requestModel = new NewRequestModel(null, ESNConstants.InvokeRequestCategory.APP, ESNConstants.RequestInterface.INVOKE_APP_UPLOAD_APP_ORDER, params, 2);

			MAsyncTask.doPost(requestModel, new CommonDataParser<UploadAppRes>(new TypeToken<UploadAppRes>() {}.getType()), this);
		}
	}

	@Override
	public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

	}

	/**
	 * 处理结果
	 */
	public void handleResult(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Jmodel jmodel) {
		try {
			// Any error_code other than "0" is shown by the helper according to its tip level, and
			// the data is not read.
			if (!"0".equals(jmodel.getError_code())) {
				HttpResultUtil.showErrorByTipLevel(this,jmodel);
			} else {
				switch(requestInterface) {
				case INVOKE_APP_UPLOAD_APP_ORDER:
					UploadAppRes data = (UploadAppRes) jmodel.getData();
					// A successful code with missing data, or with a result other than 1, still
					// counts as a failure, and the server's error_description is shown as a toast.
					if (data == null || (data != null && data.getResult() != 1)) {
						ToastUtil.showToast(this, jmodel.getError_description());
					}
					break;
				}
			}
		} catch (Exception e) {
			// Any exception while handling the reply, such as a null jmodel or data of another
			// type, is only printed.
			e.printStackTrace();
		}
	}

	private List<App> queryApps() {
		List<App> list =  AppDb.getInstance().queryForAllOrderby(App.class, "display_order", true);
		return  list;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after the activity has started finishing. No local display_order update
		// happens here, so it sends the order already stored in AppDb.
		uploadOrder();
	}

}
