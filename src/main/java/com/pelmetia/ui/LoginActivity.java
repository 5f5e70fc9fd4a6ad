/*
 * Signs the user in by posting a name and password to a server address that the scan screen stored
 * earlier in preferences. If no address is stored yet, the login is dropped and the capture screen
 * opens with open_type 1; the scan link opens it with open_type 2. A loading dialog is shown
 * before the post, and both the response callback and the error callback close it. On success the
 * returned ticket, name and account are saved to preferences, and the activity finishes with
 * RESULT_OK.
 */
package com.pelmetia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.R;
import com.pelmetia.util.ErrorLogger;
import com.pelmetia.util.PreferenceUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText userNameField;
	private EditText passwordField;
	private Button loginButton;
	private TextView scanLoginView;

	/**
	 * Must run after setContentView in onCreate. The back button is only wired when the layout has
	 * it, while the title and the other views are used without a null check.
	 */
	private void initViews() {
		mBackButton = (TextView) findViewById(R.id.button_back);
		if (mBackButton != null) {
			mBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LoginActivity.this.finish();
				}
			});
		}
		title = (TextView) findViewById(R.id.textview_title);
		title.setText("用户登录");
		userNameField = (EditText) findViewById(R.id.et_user_name);
		passwordField = (EditText) findViewById(R.id.et_password);
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		scanLoginView = (TextView) findViewById(R.id.scan_login);
		scanLoginView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This entry point passes open_type 2 to the capture screen, while the missing-address
		// path below passes 1, so the two cases reach it with different extras.
		case R.id.scan_login://扫码登陆
			Intent intent = new Intent(mContext,  MipcaActivityCapture.class);
			intent.putExtra("open_type", 2);
			startActivity(intent);
			break;
		case R.id.btn_login:// 验证登陆
			// Both fields are trimmed, so a name or password made only of spaces counts as empty
			// and is rejected before any request is made.
			String name = userNameField.getText().toString().trim();
			String password = passwordField.getText().toString().trim();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			//获取登陆链接,判读是否已经扫码 ,未扫码,进入扫码页面
			String loginurl = PreferenceUtils.getString3(mContext, "url", "");
			// This "url" key is also checked by MainFragment before uploading. Without it there is
			// nowhere to post, so the user is sent to scan and the login attempt is dropped rather
			// than retried afterwards.
			if (TextUtils.isEmpty(loginurl)) {
				Intent intent2 = new Intent(mContext,  MipcaActivityCapture.class);
				intent2.putExtra("open_type", 1);
				startActivity(intent2);
				return;
			}
			showDialog("正在登录");
			//已经获取了登陆地址
			String loginParam = PreferenceUtils.getString3(mContext, "opparam", "");
			// Sent as form parameters: optype 3, opparam from preferences (an empty string when
			// none is stored), and the trimmed credentials.
			OkHttpUtils.post().url(loginurl).addParams("optype", "3")// 登陆时候的参数
					.addParams("opparam", loginParam)
					.addParams("username", name)// 用户姓名
					.addParams("userpass", password)//用户密码
					.build().execute(new StringCallback() {
						// A result of 1 means success. A missing result reads as 0, and any other
						// value is treated as failure, showing errmsg or the default text.
						public void onStringResponse(Call call, String respnose) {
							dismissDialog();
							try {
								JSONObject jsonObject = new JSONObject(respnose);
								//获取到返回的，token等账户信息
								if (jsonObject.optInt("result", 0) == 1) {
									// Other screens read these keys. A non-empty loginkey lets the
									// account tab and the upload button through, and LoginFragment
									// shows loginname and loginaccount. Missing fields are saved
									// as empty strings, which still counts as logged out.
									PreferenceUtils.saveString(mContext, "loginkey", jsonObject.optString("loginticket", ""));
									PreferenceUtils.saveString(mContext, "loginname", jsonObject.optString("loginname", ""));
									PreferenceUtils.saveString(mContext, "loginaccount", jsonObject.optString("loginaccount", ""));
									Toast.makeText(mContext, "登录成功",
											Toast.LENGTH_SHORT).show();
									// RESULT_OK goes back to a caller that used
									// startActivityForResult, as MainFragment does with request
									// code 0.
									setResult(RESULT_OK);
									finish();
								} else {
									String errorMsg = jsonObject.optString("errmsg","登录失败");
									Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A body that is not JSON is logged through ErrorLogger and shown
								// as a plain failure, and the stored login keys are left as they
								// were.
								e.printStackTrace();
								ErrorLogger.log(mContext,"登陆信息解析失败--->"+ e.toString());
								Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
							}
						}

						public void onError(Call call, Exception exception) {
							dismissDialog();
							Toast.makeText(mContext,"尊敬的用户，服务器访问失败！",Toast.LENGTH_SHORT).show();
						}

						// Delegates to onStringResponse so that success handling lives in one
						// place.
						@Override
						public void onResponse(Call call, String response) {
							onStringResponse(call, response);
						}
					});
			break;

		default:
			break;
		}

	}

	/**
	 * The layout has to be set before initViews looks up its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siitactivity_login);
		initViews();

	}
}
