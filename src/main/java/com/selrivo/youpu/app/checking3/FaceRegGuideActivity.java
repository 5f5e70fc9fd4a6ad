/*
 * Guide screen shown before face recognition. Tapping the settings row checks camera permission
 * and, if it is missing, requests it with code 2. Once granted, it fetches the user id and token
 * and opens FaceDetectActivity in verify mode with request code 100. The face screen's result is
 * handed unchanged to this activity's caller, and this screen closes. A denied permission shows a
 * dialog whose buttons both close the screen.
 */
package com.selrivo.youpu.app.checking3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;

import com.selrivo.youpu.R;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.constant.PlatformConstants;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.YhtUserInfo;
import com.lorrivo.facelogin.FaceDetectActivity;

public class FaceRegGuideActivity extends MFragmentActivity2 {

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_face_guide);
		setStatusBarTransparent();
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setDividerVisibility(View.GONE);

		findViewById(R.id.ll_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCameraPermission();
			}
		});
	}

	/**
	 * Request code 2 is matched in onRequestPermissionsResult, which calls startFaceVerify once
	 * the permission is granted.
	 */
	private void requestCameraPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
			return;
		}
		startFaceVerify();
	}

	private void startFaceVerify() {
		UserInfoApiManager.getYhtUserIdAndToken(false, new ResultCallback() {
			@Override
			public void onResult(int status, Object result) {
				handleUserInfo(status, (YhtUserInfo.DataBean) result);
			}

			public void handleUserInfo(int status, YhtUserInfo.DataBean result) {
				// A status that ResultUtil.checkStatus rejects, or null data, ends the flow here
				// and leaves the user on this guide screen.
				if (!ResultUtil.checkStatus(ESNBaseApplication.getContext(), status, true)) {
					return;
				}
				if (result == null) {
					return;
				}
				// The face screen is given the user and tenant ids, the service base URL, the
				// public key and the company and preference names. Request code 100 brings its
				// result back to onActivityResult.
				Intent intent = new Intent(context, FaceDetectActivity.class);
				intent.putExtra("type", "verify");
				intent.putExtra("base_url", ESNUrlConstants.FACE_RECOG_BASE_URL);
				intent.putExtra("userId", result.getYht_userid());
				intent.putExtra("tenantId", result.getTenant_id());
				intent.putExtra("sysId", "uspace");
				intent.putExtra("group_id", PlatformConstants.companyId);
				intent.putExtra("user_info", PlatformConstants.userInfoPrefName);
				intent.putExtra("pub_key", ESNUrlConstants.PUBKEY);
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.ism_base_slide_right_in,
						R.anim.ism_base_slide_left_out);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2:
				// An empty grantResults array, as from an interrupted request, is treated as a
				// denial.
				boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (!granted) {
					showPermissionDeniedDialog(R.string.permission_camera_alert);
					return;
				}
				startFaceVerify();
				break;
		}
	}

	/**
	 * Both buttons dismiss the dialog and finish the screen. The positive one first opens this
	 * app's permission settings.
	 */
	private void showPermissionDeniedDialog(int resId) {
		DialogUtil.showCustomDialog(this, null, getString(resId),
				Gravity.CENTER, getString(R.string.go_to_start), null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SettingsCompat.gotoPermissionSetting(FaceRegGuideActivity.this);
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 100:
				// The face screen's result code and data are passed on unchanged to whoever
				// started this guide, and then the guide closes.
				setResult(resultCode, data);
				finish();
				break;
		}
	}
}
