/*
 * Launch screen. It shows a layout chosen by APP_TYPE, then walks a permission chain: storage
 * first, then write-contacts on Android M and later, then calendar. Each grant re-enters
 * requestStoragePermissions to check the next permission, while a storage denial ends in a
 * settings dialog and finish. The calendar step leads to startLaunchTasks, which loads the boot
 * picture on a pool thread, checks for a patch, adjusts login flags and calls checkFirstLaunch
 * after 1.5 s; contacts denial paths call checkFirstLaunch directly. checkFirstLaunch records the
 * first run of each version name and routes either to the guide pager or to LoginActivity, which
 * receives the incoming intent's data.
 */
package com.selrivo.youpu;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrivo.youpu.cache2.BootPictureHelper;
import com.selrivo.youpu.tinker.TinkerManager;
import com.galnovex.chaoke.base.esn.BaseActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.helper.RedirectHelper;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ShortcutBadgerUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.AdView;

import java.util.List;

/**
 * @description 欢迎引导类
 */

public class WelcomeActivity extends BaseActivity {

	private final String TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Resolved by name in showGuide; stays 0 when guide_login_tv is not in the layout, and then no
	 * click matches it.
	 */
	private int guideLoginId = 0;// 引导界面点击进入主界面按钮的资源id

	private AntiFastClickListener guideClickListener = new AntiFastClickListener() {

		@Override
		public void onValidClick(View v) {
			if (v.getId() == guideLoginId) {
				goToLogin();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// APP_TYPE "1" uses the second welcome layout; every other value uses activity_welcome.
		if (TextUtils.equals("1", ESNUrlConstants.APP_TYPE)) {
			setContentView(R.layout.activity_welcome2);
		} else {
			setContentView(R.layout.activity_welcome);
		}
		// Starts the permission chain; the screen's routing continues from its callbacks, not from
		// here.
		requestStoragePermissions();

		handleMultiDexIntent();
	}

	/**
	 * Request codes match onRequestPermissionsResult: 0 storage, 2 contacts, 1 calendar.
	 */
	private void requestStoragePermissions() {
		// 外部存储权限是底层功能，必须开启
		if (ContextCompat.checkSelfPermission(YouPuApplication.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// When Android says no rationale is needed, the permission is requested directly;
			// otherwise an alert points the user to settings and finishes the screen.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
			} else {
				showPermissionAlert(getString(R.string.external_storage_alert));
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// Contacts are only checked once storage is already granted and the device runs
			// Android M or later.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_CONTACTS }, 2);
			} else {
				// Once the contacts alert has been shown, later refusals go straight to
				// checkFirstLaunch without showing it again.
				if (SharedPreferencesUtil.getBoolean(this,
						"has_alert_contacts_permission", false)) {
					checkFirstLaunch();
				} else {
					showContactsAlert();
				}
			}
		} else {
			// 请求日历权限
			PermissionManager.getInstance().requestCalendarStatus(this, 1,
					new PermissionManager.PermissionCallback() {

						@Override
						public void permissionResult(int requestCode, @NonNull List<String> granted,
								@NonNull List<String> denied) {
							// The calendar result is ignored; launch tasks start whether it was
							// granted or denied.
							startLaunchTasks();
						}
					});
		}
	}

	/**
	 * 启动时的耗时任务
	 */
	private void startLaunchTasks() {
		// Slow work runs on a pool thread; the picture is handed back through runOnUiThread
		// because only the UI thread may set it on the view.
		CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// 处理启动图片
				final Bitmap bitmap = BootPictureHelper.getBootPicture();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLaunchPicture(bitmap);
					}
				});

				TinkerManager.getInstance().checkPatch();

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(YouPuApplication
						.getContext());
				// A logged-out user gets the badge count cleared; a logged-in one gets both
				// session flags set so the next screen sees the app as inactive and the gesture
				// timeout as expired.
				if (!preferences.getBoolean("islogin", false)) {
					// 未登录，不应该保留角标
					ShortcutBadgerUtil.updateBadgeCount(0);
				} else {
					preferences.edit().putBoolean("key_login_is_app_active", false).apply();
					preferences.edit().putBoolean("key_login_is_gesture_time_out", true).apply();
				}

				// Posted to the main handler because checkFirstLaunch changes views; the 1500 ms
				// delay keeps the launch picture visible first.
				YouPuApplication.getMainHandler().postDelayed(new Runnable() {

					@Override
					public void run() {
						checkFirstLaunch();
					}
				}, 1500L);
			}
		});
	}

	private void showLaunchPicture(Bitmap bitmap) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_launch_picture);
		// The view may be absent from the chosen layout; without a boot picture the bundled splash
		// drawable is shown.
		if (imageView != null) {
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageResource(R.drawable.splash);
			}
		}
	}

	/**
	 * @description 首次安装检测
	 */
	private void checkFirstLaunch() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		String versionCode = Util.getVersionName(this);
		// The preference key is the version name and defaults to true, so each new version name
		// counts as a first launch until false is written below.
		boolean isFirst = sp.getBoolean(versionCode, true);

		if (isFirst) {
			// 记录首次启动时间戳
			SharedPreferencesUtil.saveLong(WelcomeActivity.this,
					ESNConstants.PrefsConfig.PREFS_KEY_IS_SEARCH_CONTACTS_BY_TIMESTAMP, System.currentTimeMillis());

			// 第一次启动，收集推广数据
			DataCollectionManager.getInstance().promotionOnceOpen();

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(Util.getVersionName(YouPuApplication.getContext()), false);
			editor.apply();
		}

		// 根据应用类型进入引导页或登录页
		if (TextUtils.equals(ESNUrlConstants.APP_TYPE, "64")) {
			showGuide(isFirst);
		} else if (TextUtils.equals(ESNUrlConstants.APP_TYPE, "1") || TextUtils.equals(ESNUrlConstants.APP_TYPE, "16")) {
			goToLogin();
		}
	}

	/**
	 * @description 开始引导页显示及处理
	 * @param isFirst
	 */
	private void showGuide(boolean isFirst) {
		if (isFirst) {
			if ("1".equals(ESNUrlConstants.APP_TYPE)) {
				setContentView(R.layout.activity_welcome);
			} else if ("64".equals(ESNUrlConstants.APP_TYPE)) {
				// The splash view is looked up by name and hidden only if that id exists, so the
				// guide is visible.
				int id = getResources().getIdentifier("iv_splash", "id", getPackageName());
				if (id > 0) {
					findViewById(id).setVisibility(View.GONE);
				}
			}

			final AdView adView = (AdView) findViewById(R.id.guide);
			adView.setVisibility(View.VISIBLE);

			// Dots follow the pager: moving from page 1 to 2 marks dot 1 normal and dot 2 focused;
			// going back resets the dot after the current one.
			if ("64".equals(ESNUrlConstants.APP_TYPE)) {
				final LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_lt);
				dotLayout.setVisibility(View.VISIBLE);
				adView.setOnFlipperListener(new AdView.OnFlipperListener() {

					@Override
					public void onShowPrevious() {
						int index = adView.getDisplayedChild();
						((ImageView) dotLayout.getChildAt(index + 1)).setImageResource(R.drawable.dot_normal);
						((ImageView) dotLayout.getChildAt(index)).setImageResource(R.drawable.dot_focused);
					}

					@Override
					public void onShowNext() {
						int index = adView.getDisplayedChild();
						((ImageView) dotLayout.getChildAt(index - 1)).setImageResource(R.drawable.dot_normal);
						((ImageView) dotLayout.getChildAt(index)).setImageResource(R.drawable.dot_focused);
					}
				});
			}
			// Reaching the end of the guide leads to login, like the guide_login_tv button.
			adView.setOnFinishListener(new AdView.OnFinishListener() {

				@Override
				public void onFinish() {
					goToLogin();
				}
			});

			guideLoginId = getResources().getIdentifier("guide_login_tv", "id", getPackageName());
			if (guideLoginId > 0) {
				findViewById(guideLoginId).setOnClickListener(guideClickListener);
			}
		} else {
			// 非首次启动，直接进登录页面
			goToLogin();
		}
	}

	/**
	 * @description 跳转至登录页面
	 */
	public void goToLogin() {
		Intent intent = new Intent(YouPuApplication.getContext(), LoginActivity.class);
		// Forwards the launching intent's data to LoginActivity, and finish keeps Back from
		// returning to this screen.
		intent.setData(getIntent().getData());
		startActivity(intent);
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 0:
				// Storage granted re-runs the chain to reach contacts; denied shows the settings
				// alert, which finishes the screen.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestStoragePermissions();
				} else {
					showPermissionAlert(getString(R.string.external_storage_alert));
				}
				break;
			// The calendar result is not examined; launch tasks start either way.
			case 1:
				startLaunchTasks();
				break;
			case 2:
				// Contacts granted re-runs the chain, which then reaches the calendar step.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestStoragePermissions();
				} else {
					if (SharedPreferencesUtil.getBoolean(this,
							"has_alert_contacts_permission", false)) {
						checkFirstLaunch();
					} else {
						showContactsAlert();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 未获取存储权限应该直接提示，不能再操作
	 *
	 * @param msg
	 */
	private void showPermissionAlert(String msg) {
		showPermissionDialog(msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the settings screen and closes this one, so the app does not go on without
				// storage permission.
				RedirectHelper.startSetting(WelcomeActivity.this);
				dialog.dismiss();
				finish();
			}
		});
	}

	private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener) {
		DialogUtil.showDialog(this, getString(R.string.permission_access), msg, listener, false);
	}

	/**
	 * @description 显示写联系人权限警告
	 */
	private void showContactsAlert() {
		// Confirm dismisses, continues to checkFirstLaunch and opens settings; cancel only
		// dismisses and continues.
		DialogUtil.showCustomDialog(this, null,
				getString(R.string.write_contact_alert),
				Gravity.CENTER,
				getString(R.string.go_to_start),
				null, new DialogInterface.OnClickListener() {    // 普通监听器

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						checkFirstLaunch();

						RedirectHelper.startSetting(WelcomeActivity.this);
					}
				}, new DialogInterface.OnClickListener() // 取消监听器
				{

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						checkFirstLaunch();
					}
				}, false);
		// 记录已经展示过提示
		SharedPreferencesUtil.saveBoolean(WelcomeActivity.this,
				"has_alert_contacts_permission", true);
	}

	private void handleMultiDexIntent() {
		Intent data = getIntent();
		int pid = 0;
		// If reading the extra throws, pid stays 0 and no broadcast is sent.
		try {
			pid = data.getIntExtra("pid", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The end broadcast is sent only for the INIT_MULTI_DEX action with a nonzero pid extra.
		if (StringUtil.equals("galnovex.intent.action.INIT_MULTI_DEX", data.getAction()) && pid != 0) {
			Intent miniProcessorService = new Intent("galnovex.intent.action.INIT_MULTI_DEX_END");
			sendBroadcast(miniProcessorService);
		}
	}
}
