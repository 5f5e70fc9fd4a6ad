/*
 * Edits one account field, the name, email, mobile or office phone, chosen by the "mode" extra.
 * init loads the current UserData from UserInfoManager, and populateFields fills in the title and
 * the current value. The nav bar's right button calls submitInput, which checks the format for
 * that mode and sends INVOKE_USER_SELF_INFO with one parameter. taskListener shows a progress
 * dialog while the request runs and finishes with RESULT_OK when error_code is 0.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSettingActivity extends MFragmentActivity2 {
	/**
	 * These are the values of the "mode" extra and the labels of both switches below.
	 */
	public static final int TYPE_USER_NAME = 0;
	public static final int TYPE_USER_EMAIL = 1;
	public static final int TYPE_USER_MOBILE = 2;
	public static final int TYPE_USER_PHONE = 3;

	private UserData userData;
	private EditText inputEdit; // 输入框
	private TextView alertText; // 提示文本
	/**
	 * Stays at TYPE_USER_NAME when the intent has no "mode" extra.
	 */
	private int mode = 0;
	private NavBar navBar;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.user_info_setting);
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(clickListener);
		inputEdit = (EditText) findViewById(R.id.et);
		mode = getIntent().getIntExtra("mode", 0);
		alertText = (TextView) findViewById(R.id.alert_tv);
		userData = UserInfoManager.getInstance().getUserInfo();
		populateFields();
	}

	/**
	 * Only the mobile mode replaces the alert text and only the office phone mode hides it; a mode
	 * outside 0 to 3 leaves the title and the box as the layout defines them.
	 */
	private void populateFields() {
		switch (mode) {
		case TYPE_USER_NAME:
			navBar.setTitle("用户名");
			inputEdit.setText(userData.getName());
			break;
		case TYPE_USER_EMAIL:
			navBar.setTitle("邮箱");
			inputEdit.setText(userData.getEmail());
			break;
		case TYPE_USER_MOBILE:
			navBar.setTitle("手机");
			inputEdit.setText(userData.getMobilePhone());
			alertText.setText(R.string.user_setting_phone_alert);
			break;
		case TYPE_USER_PHONE:
			navBar.setTitle("办公电话");
			inputEdit.setText(userData.getTelPhone());
			alertText.setVisibility(View.GONE);
			break;
		}
		
	}

	private AntiFastClickListener clickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.nav_right_tv:
				submitInput();
				break;
			}
		}
	};

	/**
	 * 提交输入框中修改的数据
	 */
	private void submitInput() {
		Map<String, String> params = new HashMap<String, String>();
		// The text is not trimmed, so input made only of spaces passes this empty check.
		String param = inputEdit.getText().toString();
		if (TextUtils.isEmpty(param)) {
			ToastUtil.showToast(this, "输入框不能为空");
			return;
		}
		switch (mode) {
		case TYPE_USER_NAME:
			params.put("name", inputEdit.getText().toString());
			break;
		case TYPE_USER_EMAIL:
			if (!Util.isEmail(param)) {
				ToastUtil.showToast(this, "邮箱格式不正确");
				return;
			}
			params.put("email", inputEdit.getText().toString());
			break;
		case TYPE_USER_MOBILE:
			if (!Util.isMobileNum(param)) {
				ToastUtil.showToast(this, "手机号码格式错误");
				return;
			}
			params.put("mobile", inputEdit.getText().toString());
			break;
		case TYPE_USER_PHONE:
			if (!Util.isTelNum(param)) {
				ToastUtil.showToast(this, "办公电话号码格式错误");
				return;
			}
			// The office phone is sent under the "phone" key, while mobile uses "mobile".
			params.put("phone", param);
			break;
		}
		// The result goes to taskListener rather than to the activity.
		MAsyncTask.invokeApi(ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_SELF_INFO, params, taskListener);

	}

	MAsyncTask.OnTaskListener taskListener = new MAsyncTask.OnTaskListener() {

		@Override
		public void onPreExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri) {
			showProgressDialog(R.string.precessing);
		}

		@Override
		public void onPostExecute(MAsyncTask.TaskMessage msg, ESNConstants.RequestInterface ri, String result) {
			dismissProgressDialog();
			try {
				switch (ri) {
				case INVOKE_USER_SELF_INFO: // 修改用户信息
					JSONObject obj = new JSONObject(result);
					// A missing error_code reads as -1, so any code other than 0 closes the dialog
					// and leaves the page open with no message; only a JSON parse failure shows
					// the failure toast.
					if (obj.optInt("error_code", -1) == 0) {
						ToastUtil.showToast(UserInfoSettingActivity.this, "修改成功");
						setResult(RESULT_OK);
						finish();
					}
					break;
				// This branch rebuilds UserData from the response and sets RESULT_OK without
				// finishing the page.
				case INVOKE_USER_GET_USER_INFO_IN_QZ: // 获取用户信息
					UserData.newInstance(result);
					setResult(RESULT_OK);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(UserInfoSettingActivity.this, "修改失败");
			}
		}

	};

}
