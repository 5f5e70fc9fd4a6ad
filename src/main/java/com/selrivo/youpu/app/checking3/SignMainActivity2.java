/*
 * Main attendance screen with sign, statistic and setting fragment tabs, implementing the
 * ISignView callbacks the fragments call. init builds the tabs, then checks coarse location
 * permission and starts locating in the sign fragment once it is granted. onStop notes whether the
 * app went to the background and tells the current SignFragment. The next onStart tells it the app
 * is in front again. A dot on the statistic tab is shown by loading and remind callbacks and
 * hidden when that tab is selected.
 */
package com.selrivo.youpu.app.checking3;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.EsnFragmentTabHost;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrivo.youpu.AppContext;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking3.helper.CheckingHelpers;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.util.ActivityLifecycleUtils;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class SignMainActivity2 extends MFragmentActivity2 implements View.OnClickListener, ISignView {

	private NavBar navBar;
	private EsnFragmentTabHost tabHost;
	private View indicatorView;

	/**
	 * Set in onStop when the whole app went to the background, then read and cleared by the next
	 * onStart. A stop caused by opening another screen of the app leaves it false.
	 */
	private boolean resumeRefresh;
	private final String tagSign = "sign";
	private final String tagStatistic = "statistic";
	private final String tagSetting = "setting";
	/**
	 * Filled by setToken. While it is empty, the right nav button does nothing.
	 */
	private String helpUrl = "";

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sign);
		navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setOnClickListener(this);

		tabHost = (EsnFragmentTabHost) findViewById(android.R.id.tabhost);
		// The host must be set up with the fragment manager and content container before any tab
		// is added.
		tabHost.setupTabs(this, getSupportFragmentManager(), android.R.id.tabcontent);

		initTabs();

		checkLocationPermission();
	}

	private void initTabs() {
		LayoutInflater li = LayoutInflater.from(this);
		View v1 = li.inflate(R.layout.app_sign_fragment_widget, null);
		((ImageView) v1.findViewById(R.id.iv)).setImageResource(R.drawable.selector_app_sign_tab_sign);
		((TextView) v1.findViewById(R.id.tv)).setText("签到");

		View v2 = li.inflate(R.layout.app_sign_fragment_widget, null);
		((ImageView) v2.findViewById(R.id.iv)).setImageResource(R.drawable.selector_app_sign_tab_statistic);
		((TextView) v2.findViewById(R.id.tv)).setText(getResources().getString(R.string.app_sign_statistic));
		// The dot on the statistic tab. setLoading and setRemindIconVisible show it, and selecting
		// the tab hides it.
		indicatorView = v2.findViewById(R.id.indicator);

		View v3 = li.inflate(R.layout.app_sign_fragment_widget, null);
		((ImageView) v3.findViewById(R.id.iv)).setImageResource(R.drawable.selector_app_sign_tab_setting);
		((TextView) v3.findViewById(R.id.tv)).setText(getResources().getString(R.string.app_sign_setting));

		// Each call to buildTabArgs makes a fresh Bundle, so the sign and setting tabs don't share
		// one. The statistic tab gets no arguments.
		tabHost.addFragmentTab(tabHost.newTabSpec(tagSign).setIndicator(v1), SignFragment.class, buildTabArgs());
		tabHost.addFragmentTab(tabHost.newTabSpec(tagStatistic).setIndicator(v2), SignStatisticFragment.class, null);
		tabHost.addFragmentTab(tabHost.newTabSpec(tagSetting).setIndicator(v3), SignSettingFragment.class, buildTabArgs());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tab) {
				if (tab.equals(tagStatistic)) {
					indicatorView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onAppFront runs only on a return from the background, and only when the current tab is
		// the sign fragment.
		if (resumeRefresh) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if (f != null && f instanceof SignFragment) {
				((SignFragment) f).onAppFront();
			}
			resumeRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Whether the app is in the background is sampled at stop time. onAppBack is called only
		// in that case.
		resumeRefresh = ActivityLifecycleUtils.isAppInBackground();
		if (resumeRefresh) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if (f != null && f instanceof SignFragment) {
				((SignFragment) f).onAppBack();
			}
		}
	}

	private Bundle buildTabArgs() {
		Bundle args = new Bundle();
		// Passes this activity's qz_id under the same "qz_id" key that the alarm notification puts
		// on the intent.
		args.putInt("qz_id", qz_id);
		return args;
	}

	private void checkLocationPermission() {
		// Below API 23 this method does nothing, so locating is not started from here.
		if (Build.VERSION.SDK_INT >= 23) {
			int permissionCheck = ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// After "don't ask again" the request is denied at once, and onRequestPermissionsResult
				// shows the settings dialog.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			} else {
				// If the sign fragment can't be found by its tag yet, locating is not started
				// here.
				Fragment f = getSupportFragmentManager().findFragmentByTag(tagSign);
				if (f != null) {
					((SignFragment) f).startLocating();
				}
			}
		}
	}

	/**
	 * With finishOnClose set, either button also closes the screen. The location path always
	 * passes true.
	 */
	private void showLocationPermissionDialog(int resId, final boolean finishOnClose) {
		DialogUtil.showCustomDialog(this, null, getString(resId),
				Gravity.CENTER, getString(R.string.go_to_start), null,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SettingsCompat.gotoPermissionSetting(SignMainActivity2.this);
						if (finishOnClose) finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (finishOnClose) finish();
					}
				}, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_left_bt:
			case R.id.nav_left_tv:
				finish();
				break;
			case R.id.nav_right_tv:
				// The help page opens only once setToken has supplied a URL.
				if (!TextUtils.isEmpty(helpUrl)) {
					Intent intent = new Intent(this, WebBrowserActivity.class);
					intent.putExtra("nav_title", "签到帮助");
					intent.putExtra("url", CheckingHelpers.WebUrls.buildHelpCenterUrl(helpUrl));
					startActivity(intent);
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1:
				// On a grant, the check runs again and now takes its granted branch, which starts
				// locating. A denial shows the settings dialog and closes the screen.
				boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (!granted) {
					showLocationPermissionDialog(R.string.permission_location_alert, true);
					return;
				}
				checkLocationPermission();
				break;
		}
	}

	@Override
	public void setStep(int step) {
		if (navBar != null) {
			navBar.setTitle(step);
		}
	}

	@Override
	public void setToken(String helpUrl) {
		this.helpUrl = helpUrl;
		Fragment f = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
		if (f != null && f instanceof SignStatisticFragment) {
			((SignStatisticFragment) f).startFileChooser(helpUrl);
		}
	}

	@Override
	public String getToken() {
		return helpUrl;
	}

	@Override
	public void setLoading(boolean loading) {
		// Passing true shows the dot unless the statistic tab is current. Passing false changes
		// nothing.
		if (loading) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
			if (f != null && !(f instanceof SignStatisticFragment)) {
				indicatorView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean isLoading() {
		// isLoading and isAutoSignEnabled both return the quick-sign extra, which is true when
		// this screen was opened from EsnAlarmReceiver's notification.
		return getIntent().getBooleanExtra("extra_action_quick_sign", false);
	}

	@Override
	public boolean isAutoSignEnabled() {
		return getIntent().getBooleanExtra("extra_action_quick_sign", false);
	}

	@Override
	public void setRemindIconVisible(boolean visible) {
		// Calls are ignored while the statistic tab is current or before the dot view exists.
		if (indicatorView != null && !tagStatistic.equals(tabHost.getCurrentTabTag())) {
			indicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
