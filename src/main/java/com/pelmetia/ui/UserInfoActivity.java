/*
 * Screen that fetches and lists information for a scanned barcode. onCreate reads the barcode and
 * upload group extras, builds the views and posts optype 0 with the barcode to the URL stored in
 * preferences. When the reply's result is 1, it saves pagecount, apptitle and needlogin to
 * preferences and shows each info entry's "val" in the list. Any other result shows errmsg and
 * closes the screen, and network or JSON errors close it too. The confirm button forwards the
 * upload group to PhotoSelectorActivity.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.R;
import com.pelmetia.module.UpLoadFileGroup;
import com.pelmetia.ui.adapter.StringListAdapter;
import com.pelmetia.util.DebugLog;
import com.pelmetia.util.ErrorLogger;
import com.pelmetia.util.PreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private ListView listView;

	private UpLoadFileGroup uploadGroup;

	private String barcode;

	private ArrayList<String> parseInfoList(JSONObject jsonObject) throws JSONException {

		// optInt yields 0 when "result" is missing or not a number, so such replies are treated as
		// failure and null is returned.
		int retValue = jsonObject.optInt("result");
		ArrayList<String> infoList = null;
		if (retValue == 1) {
			// Missing fields fall back to defaults: 3 pages, the default title, and login not
			// needed.
			int pageCount = jsonObject.optInt("pagecount", 3);
			PreferenceUtils.saveInt(mContext, "pagecount", pageCount);
			String appTitle = jsonObject.optString("apptitle", "扫描软件");
			PreferenceUtils.saveString(mContext, "apptitle", appTitle);
			int needLoginValue = jsonObject.optInt("islogin", 0);
			// Only an islogin of exactly 1 means login is required; 0, 2 or a missing value all
			// store false.
			boolean needLogin = needLoginValue == 1 ? true : false;
			PreferenceUtils.saveBoolean(mContext, "needlogin", needLogin);
			infoList = new ArrayList<String>();
			JSONArray jsonArray = jsonObject.optJSONArray("infos");
			// Without an infos array the method still returns an empty list, so the screen shows
			// nothing rather than closing.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = (JSONObject) jsonArray.get(i);
					String infoVal = item.optString("val");
					infoList.add(infoVal);
				}
			}
		}
		return infoList;
	}

	private void loadUserInfo() {
		showDialog(getString(R.string.siitcheck_code));
		// The server URL comes from preferences, with an empty string when none was stored.
		String loginUrl = PreferenceUtils.getString3(mContext, "url", "");
		OkHttpUtils.post().url(loginUrl).addParams("optype", "0")
				.addParams("bindbarcode", barcode).build().execute(new StringCallback() {
					@Override
					public void onResponse(Call call, String response) {
						// Skips all UI work if the user already left, so no dialog or toast is
						// touched on a finishing activity.
						if (!UserInfoActivity.this.isFinishing()) {
							dismissDialog();
							DebugLog.logDebug("paseInfo ", "paseInfo == " + response);
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(response);
								ArrayList<String> dataList = parseInfoList(jsonObject);
								// A null list means result was not 1; the server's errmsg is shown
								// and the screen closes.
								if (dataList != null) {
									showInfoList(dataList);
								} else {
									Toast.makeText(mContext, jsonObject.optString("errmsg"),
											Toast.LENGTH_SHORT).show();
									finish();
								}
							} catch (JSONException e) {
								finish();
								e.printStackTrace();
								ErrorLogger.logError(mContext, "手动登录-->用户信息解析失败--->" + e.toString());
							}
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						if (!UserInfoActivity.this.isFinishing()) {
							dismissDialog();
							Toast.makeText(mContext, "用户信息获取失败！", Toast.LENGTH_SHORT).show();
							ErrorLogger.logError(mContext, "手动登录-->请求用户信息失败--->" + e.toString());
							finish();
						}
					}
				});
	}

	private void showInfoList(ArrayList<String> list) {
		// The confirm button is shown only when an upload group was passed in, since it forwards
		// that group.
		if (uploadGroup != null) {
			mSelectButton.setVisibility(View.VISIBLE);
		}
		StringListAdapter adapter = new StringListAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private void initViews() {
		this.mBackButton = (TextView) this.findViewById(R.id.button_back);
		if (this.mBackButton != null) {
			this.mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		this.mSelectButton = (Button) this.findViewById(R.id.button_opt);
		// The same button is relabelled and listens here; initViews must run before loadUserInfo
		// because its callbacks use this button and the list.
		this.mSelectButton.setText("确定");
		this.mSelectButton.setOnClickListener(this);

		title = (TextView) this.findViewById(R.id.textview_title);
		title.setText("单据详情");

		mSelectButton = (Button) this.findViewById(R.id.button_opt);
		listView = (ListView) findViewById(R.id.list);

		((Button) this.findViewById(R.id.button1)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// button1 opens the photo selector without the upload group and keeps this screen;
		// button_opt passes the group and closes this screen.
		if (id == R.id.button1) {
			Intent intent = new Intent();
			intent.setClass(this, PhotoSelectorActivity.class);
			startActivity(intent);
		} else if (id == R.id.button_opt) {
			Intent goCeraIntent = new Intent(mContext, PhotoSelectorActivity.class);
			goCeraIntent.putExtra("item_photo", uploadGroup);
			startActivity(goCeraIntent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.siitactivity_user_info);
		barcode = getIntent().getStringExtra("bindbarcodes");
		uploadGroup = (UpLoadFileGroup) getIntent().getSerializableExtra(
				"item_photo");
		initViews();

		// The request starts right away, after the views it fills are bound.
		loadUserInfo();
	}
}
