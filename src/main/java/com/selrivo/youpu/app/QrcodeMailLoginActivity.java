/*
 * Runs the email login for a scanned QR code. The intent's hasiret flag picks the login fragment,
 * and startLogin parses the scanned JSON. verifyScanLogin then computes a challenge response on a
 * pool thread and POSTs it to the scanned URL. handleAuthResponse either finishes with a success
 * toast and a CloseScanQrEvent or shows a failure toast.
 */
package com.selrivo.youpu.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.velrolor.SecurityEngineException;
import com.velrolor.auth.bean.ResultBeanSinature;
import com.velrolor.auth.bean.ScanGetJsonBean;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.events.CloseScanQrEvent;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

import de.greenrobot.event.EventBus;

public class QrcodeMailLoginActivity extends MFragmentActivity2 implements View.OnClickListener {
	private NavBar navBar;
	private String qrcodeString;
	private boolean hasIret;
	
	private Fragment contentFragment;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcode_mail_login);

		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(this);

		qrcodeString = getIntent().getStringExtra("qrcodeString");
		// Defaults to false when the extra is absent, which selects LoginFragment.
		hasIret = getIntent().getBooleanExtra("hasiret", false);

		showFragment();
	}

	private void showFragment() {
		if(hasIret) {
			contentFragment = new IretLoginFragment();
		}
		else {
			contentFragment = new LoginFragment();
		}

		getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, contentFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_left_bt:
				finish();
				break;
		}
	}

	public void startLogin() {
		Gson gson = new GsonBuilder().serializeNulls().create();
		Log.d("Test", qrcodeString);
		ScanGetJsonBean scanBean = null;
		// If parsing fails, the error is printed and the method returns without a toast.
		try {
			scanBean = gson.fromJson(qrcodeString, ScanGetJsonBean.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		verifyScanLogin(scanBean, this);
	}

	protected void verifyScanLogin(final ScanGetJsonBean scanBean, final Activity activity) {
		// One-element arrays let the anonymous Runnable assign values, since captured locals must
		// be final.
		final String[] rands = new String[1];
		final String[] responses = new String[1];
		final String[] emails = new String[1];

		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				rands[0] = scanBean.getRand();
				try {
					// The response is generated from rand concatenated with the scanned URL,
					// together with the device id. A SecurityEngineException shows the failure
					// toast and stops.
					responses[0] = com.velrolor.ScanEngine.getInstance().genScanResponse(rands[0] + scanBean.getUrl(), com.galnovex.chaoke.base.esn.util.Util.getDeviceId(activity.getApplicationContext()));
					emails[0] = UserInfoManager.getInstance().getUserInfo().getEmail();
				} catch (SecurityEngineException e) {
					e.printStackTrace();
					showLoginFailed();
					return;
				}
				// The body carries the QR's ver, rand and hashtype, alg "CHAP", the device id, an
				// empty didhash, the user's email as sid and the computed resp.
				String body = "{\"ver\":\"" + scanBean.getVer() + "\", \"alg\":\"CHAP\", \"rand\":\"" + rands[0] + "\", \"hashtype\":\"" +
						scanBean.getHashtype() + "\", \"did\":\"" + com.galnovex.chaoke.base.esn.util.Util.getDeviceId(activity.getApplicationContext()) + "\", \"didhash\":\"\", \"sid\":\"" + emails[0] +
						"\", \"resp\":\"" + responses[0] + "\"}";
				com.velrolor.auth.EmailAuthManager authManager = com.velrolor.auth.EmailAuthManager.getInstance();
				// This runs on the pool thread, and a null result is treated as no response.
				byte[] result = authManager.httpRequest(scanBean.getUrl(), "POST", body);
				if (result == null) {
					Log.e("QrcodeMailLoginActivity", "认证出错，无响应");
					showLoginFailed();
					return;
				}

				handleAuthResponse(result, authManager);
			}
		});
	}

	/**
	 * Runs on the worker thread, so toasts go through runOnUiThread; code 1 is success, and any
	 * other code or an unparseable reply counts as failure.
	 */
	private void handleAuthResponse(byte[] result, com.velrolor.auth.EmailAuthManager authManager) {
		String resultStr = authManager.bytesToString(result);
		Gson gson = new GsonBuilder().serializeNulls().create();
		ResultBeanSinature resultBeanSinature;
		try {
			resultBeanSinature = gson.fromJson(resultStr,
					ResultBeanSinature.class);
		} catch (JsonParseException e) {
			Log.e("QrcodeMailLoginActivity", "认证出错 " + e.getMessage());
			showLoginFailed();
			return;
		}
		if (resultBeanSinature == null) {
			Log.e("QrcodeMailLoginActivity", "认证出错，无响应");
			showLoginFailed();
			return;
		}
		final int code = resultBeanSinature.getCode();
		final String msg = resultBeanSinature.getMsg();
		if (code == 1) {
			Log.d("QrcodeMailLoginActivity", msg);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(QrcodeMailLoginActivity.this, "登录成功");
					EventBus.getDefault().post(new CloseScanQrEvent(true));
				}
			});

			finish();
		} else {
			showLoginFailed();

			Log.e("QrcodeMailLoginActivity", "认证出错 " + msg);
		}
	}

	/**
	 * Posts the toast to the UI thread, so it can be called from the worker thread.
	 */
	private void showLoginFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(QrcodeMailLoginActivity.this, "登录失败");
			}
		});
	}
}
