/*
 * Binds the signed-in user's mail password on the auth server so the mail account can later be
 * logged into by QR scan. When the activity is ready, the email and mobile are read from the
 * current user info, the views are wired, and the email is checked with the auth library, which
 * may add a signing card and register the user. Clicking the bind button checks the input and
 * starts a worker thread. That thread fetches a challenge, encrypts the credentials with a key
 * derived from the challenge, posts them, and parses the JSON reply. A "success" reply stores a
 * per-email flag and hands off to the host activity's login; any other outcome shows a toast on
 * the UI thread.
 */
package com.selrivo.youpu.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velrolor.EmailAuth;
import com.velrolor.ScanEngine;
import com.velrolor.SecurityEngine;
import com.velrolor.SecurityEngineException;
import com.velrolor.auth.EmailAuthManager;
import com.velrolor.auth.bean.ResultBeanSinature;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.base.BaseStatFragment;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

/**
 * 绑定邮箱密码，用于扫码登录邮箱
 */
public class LoginFragment extends BaseStatFragment implements View.OnClickListener {

	/**
	 * Inflated only once in onCreateView, so a recreated view reuses the same hierarchy and keeps
	 * its typed text.
	 */
	private View rootView;
	private EditText passwordInput;
	private Button bindButton;
	private TextView mailView;
	private String testEmail = "tester03@mail.example";
	// 邮箱认证服务器（设置 mailauth.server.url 可指向别处）
	private String authServerUrl = System.getProperty("mailauth.server.url", "https://mailauth.example:6443");
	// 根据短信生成挑战值
	private String challengeUrl = authServerUrl + "/index.php?RestApi/getRestChallenge";
	// 申请秘钥
	private String applyUrl = authServerUrl + "/index.php?RestApi/addApplyUser";
	// 秘钥卡申请的公钥
	private String appKey = "YOUR_APP_KEY";
	/**
	 * Filled from the current user info in onActivityCreated; both stay null when there is no user
	 * data.
	 */
	private String email;
	private String mobile;
	/**
	 * Set on the UI thread in onClick and read by the worker thread in startBinding.
	 */
	private String password;

	private EmailAuth emailAuth;
	// 扫码到Server验证类用
	private EmailAuthManager authRequester;
    
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,  @Nullable  ViewGroup container,  @Nullable  Bundle savedInstanceState) {
        // Skips inflation when the view already exists, so the field widgets found in initViews
        // stay valid.
        if (null==rootView){
            rootView = inflater.inflate(R.layout.fragment_qrcode_mail_bind, container, false);
        }
        return rootView;
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        UserData userData = UserInfoManager.getInstance().getUserInfo();
        if (null != userData) {
            email = userData.getEmail();
            mobile = userData.getMobile();
        }

		// Both steps run after email and mobile are assigned, because initViews shows the email
		// and verifyEmail uses both fields.
		initViews();
		initAuth();
	}


	private void initAuth() {
		emailAuth = EmailAuth.getInstance();
		authRequester = EmailAuthManager.getInstance();

		verifyEmail(email);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		mailView = (TextView) rootView.findViewById(R.id.tv_mail);
		mailView.setText(email);
		bindButton = (Button) rootView.findViewById(R.id.btn_bind);
		bindButton.setOnClickListener(this);
		passwordInput = (EditText) rootView.findViewById(R.id.et_mail_pwd);
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Keeps the bind button enabled only while the password box is non-empty.
				if (TextUtils.isEmpty(editable.toString())) {
					bindButton.setEnabled(false);
				} else {
					bindButton.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_bind:
			password = passwordInput.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(getContext(), "密码不能为空");
				return;
			}
			// The mobile number is required because the bind flow needs it to register the user
			// for scan login.
			if (TextUtils.isEmpty(mobile)) {
				ToastUtil.showToast(getContext(), "缺少手机号，不能通过扫一扫登录友空间域账号，请完善手机号信息！");
				return;
			}
			startBinding();
			break;
		}
	}
	// 开始绑定的逻辑放到子线程里面
	public void startBinding(){
		// The network requests and the encryption run off the main thread. Each failed step logs
		// an error and stops, and every step except the null check on the user name and password
		// also shows the "登录失败" toast.
		new Thread(){
			@Override
			public void run() {
				// Copies the fields into locals once, so the rest of the run uses the values held
				// when it started.
				String u = email;
				String p = password;
				if (u == null || p == null) {
					Log.e("QrcodeMailBindFragment", "用户名或密码为空");
					return;
				}
				String challenge = fetchChallenge(challengeUrl);
				if (null == challenge) {
					Log.e("QrcodeMailBindFragment", "挑战值为空");
					showBindFailed();
					return;
				}
				String userInfo = buildBindPayload(u, p, challenge);
				if(null == userInfo){
					Log.e("QrcodeMailBindFragment", "加密异常");
					showBindFailed();
					return;
				}
				String result = postRequest(applyUrl, userInfo);
				if (TextUtils.isEmpty(result)) {
					Log.e("QrcodeMailBindFragment", "认证出错，无响应");
					showBindFailed();
					return;
				}
				Log.e("QrcodeMailBindFragment", result);
				// Runs on the worker thread, so handleBindResponse posts its toasts to the UI
				// thread.
				handleBindResponse(result);
			}
		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 验证email帐号是否有效
	 */
	public void verifyEmail(String verifyMail) {
		// Only 1 counts as verified. For 5531 the code adds a signing card and, if that returns 1
		// and a mobile is known, registers the user with the platform tag "ANDROID". Every toast
		// here looks up its message with rt, the startVerify2 result, rather than the result of
		// the later call.
		int rt = emailAuth.startVerify2(verifyMail);
		if (rt == 1) {
			// 绑定成功
			Log.v("QrcodeMailBindFragment", "绑定成功" + verifyMail);

		} else if (rt == 5531) {
			// 未添加CA卡时
			int value = emailAuth.addSignCard(email);
			if (value == 1) {
				// 添加签名卡计数成功
				if (!TextUtils.isEmpty(mobile)) {
					if (emailAuth.registerUser(mobile, email, "ANDROID") != 1) {
						ToastUtil.showToast(getContext(), emailAuth.getErrorMsgData2(0, rt));
					}
				}
			} else {
				ToastUtil.showToast(getContext(), emailAuth.getErrorMsgData2(0, rt));
			}
		} else {
			ToastUtil.showToast(getContext(), emailAuth.getErrorMsgData2(0, rt));
		}
	}

	private void handleBindResponse(String result) {
		// A JSON parse error is turned into null, so a malformed reply goes down the same failure
		// path as an empty one.
		Gson gson = new GsonBuilder().serializeNulls().create();
		ResultBeanSinature resultBeanSinature;
		try {
			resultBeanSinature = gson.fromJson(result, ResultBeanSinature.class);
		} catch (JsonParseException e) {
			resultBeanSinature = null;
		}
		if (resultBeanSinature == null) {
			Log.e("QrcodeMailBindFragment", "认证出错 " + result);
			showBindFailed();
			return;
		}
		resultBeanSinature.getCode();
			   String msg = resultBeanSinature.getMsg();
			   if(msg.equals("success")){
				   SharedPreferencesUtil.saveBoolean(getContext(), "qrcode_email_password_corre_"+email,true);
					   if (null != getActivity()) {
						   ((QrcodeMailLoginActivity) getActivity()).startLogin();
					   }
				   }
		else {
			// Any other msg stores false under the same key, so a later reader sees the most
			// recent outcome.
			Log.e("QrcodeMailBindFragment", "认证出错 " + msg);
			if (null != getActivity()) {
				getActivity().runOnUiThread(new  Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(getContext(), "密码错误");
					}
				});
			}
			SharedPreferencesUtil.saveBoolean(getContext(), "qrcode_email_password_corre_"+email,false);
		}
	}

	private void showBindFailed() {
		// getActivity returns null once the fragment is detached; in that case no toast is shown.
		if (null != getActivity()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(getContext(), "登录失败");
				}
			});
		}
	}

	/**
	 * Sends a GET with an empty body and converts the reply bytes to a string. The caller treats a
	 * null result as a failure.
	 */
	private String fetchChallenge(String url) {
		byte[] challenge = authRequester.httpRequest(url, "GET", "");
		return authRequester.bytesToString(challenge);
	}

	/**
	 * Uses the same helper as fetchChallenge, but posts the JSON payload as the body.
	 */
	private String postRequest(String url, String content) {
		byte[] challenge = authRequester.httpRequest(url, "POST", content);
		return authRequester.bytesToString(challenge);
	}

	private String buildBindPayload(String username, String password, String challenge) {
		// 生成HASH数据
		byte[] szHashData = null;
		try {
			// Hashes the challenge followed by appKey. Only the first 16 bytes are used as the
			// symmetric key, so the hash must be at least 16 bytes long or arraycopy throws.
			szHashData = SecurityEngine.getInstance().GenHashData((challenge + appKey).getBytes(), 128);
		} catch (SecurityEngineException e) {
			e.printStackTrace();
			Log.e("QrcodeMailBindFragment", "生成HASH数据出错");
			return null;
		}
		byte[] mKEk = new byte[16];
		System.arraycopy(szHashData, 0, mKEk, 0, 16);

		// 对称数据加密
		int enc_flag = 19;
		byte[] strEnvelope = "{\"username\":\"".concat(username).concat("\",\"password\":\"").concat(password).concat("\"}").getBytes();
		// The output buffer is the plaintext length plus 16 bytes. datalen passes that capacity in
		// and receives the real output length. For example, a 40-byte envelope gets a 56-byte
		// buffer; if 48 comes back, only those 48 bytes are Base64-encoded, without line breaks.
		byte[] strData = new byte[strEnvelope.length + 16];
		int[] datalen = new int[] { strData.length };
		String data = null;
		try {
			SecurityEngine.getInstance().CryptEncrypt(enc_flag, mKEk, 16, strData, datalen, strEnvelope, strEnvelope.length);
			byte[] data_old = new byte[datalen[0]];
			System.arraycopy(strData, 0, data_old, 0, datalen[0]);
			data = Base64.encodeToString(data_old, Base64.NO_WRAP);
		} catch (SecurityEngineException e) {
			e.printStackTrace();
			Log.e("QrcodeMailBindFragment", "对称数据加密出错");
			return null;
		}
		// 回应挑战值生成
		String response;
		// 用户邮箱帐号
		String sid;
		try {
			// The response is built from the challenge and the user name joined to the password.
			// Any exception here, including one caused by missing user info when sid is read,
			// makes the method return null.
			response = ScanEngine.getInstance().genScanResponse(challenge, username.concat(password));
			sid = UserInfoManager.getInstance().getUserInfo().getEmail();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("QrcodeMailBindFragment", "对挑战值生成响应值出错");
			return null;
		}
		// Sends the challenge back together with its response, the account's email as sid, and the
		// encrypted credentials as data.
		return "{\"challenge\":\"" + challenge + "\", \"response\":\"" + response + "\", \"sid\":\"" + sid + "\", \"data\":\"" + data + "\"}";
	}
}
