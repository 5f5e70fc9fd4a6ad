/*
 * Sign screen activity with three fragment tabs (sign, statistic, setting) under a nav bar. Tab
 * changes start or stop location and motion tracking in the sign fragment and hide the statistic
 * badge. init ends by requesting coarse location permission, and the result of that request
 * decides when the sign fragment starts locating. Fragments call dispatchAction through SignHost;
 * each call first fetches a code from UserInfoApiManager, then opens the matching H5 page in
 * WebBrowserActivity or loads it into a given WebView. Pages opened for a result make the sign
 * fragment reload its records when they return.
 */
package com.selrivo.youpu.app.diworkchecking;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking.bean.SignFixedShiftBean;
import com.selrivo.youpu.app.diworkchecking.bean.SignListBean;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.check.ResultUtil;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.interfaces.RequestCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.net.URLDecoder;
import java.util.Map;

public class SignMainActivity extends MFragmentActivity2 implements View.OnClickListener, SignHost {

    /**
     * Each tag is both the tab id and the key passed to findFragmentByTag to reach that tab's
     * fragment, so the three must stay distinct and in step with the addFragmentTab calls.
     */
    private final String signTag = "sign";
    private final String statisticTag = "statistic";
    private final String settingTag = "setting";

    /**
     * The URL templates below are filled with String.format after the code has been URL-decoded;
     * each takes the code as its first argument.
     */
    private final String monthlyUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#Monthly?diworkCode=%s";

    private final String outsideAttendanceUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#OutsideAttendance?diworkCode=%s";

    private final String outsideAttendanceDetailUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#OutsideAttendanceDetail?diworkCode=%1$s&id=%2$s";

    /**
     * Takes five positional arguments: the code, the item's mark time, the current time in
     * milliseconds as the date, the formatted sign time and the sign state; noonType is fixed at
     * 1.
     */
    private final String fillNoonAttendanceUrl = ESNConstants.URL_DIWORK_H5_SIGN
            + "index.html#FillNoonAttendance?diworkCode=%1$s&noonType=1&markTime=%2$s&date=%3$s&signTime=%4$s&signState=%5$s";

    private final String attendanceRuleUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#AttendanceRule?diworkCode=%s";

    private final String attendanceScoreUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#AttendanceScore?diworkCode=%s";

    private final String analysesUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#Analyses?diworkCode=%s";

    private EsnFragmentTabHost tabHost;

    private String pendingCode = "";

    /**
     * Request code for the location permission; onRequestPermissionsResult handles only this
     * value.
     */
    private final int fieldOne = 1;

    private final int fieldTwo = 2;

    private NavBar navBar;
    /**
     * Badge view on the statistic tab; setIndicatorVisible shows it, and selecting the statistic
     * tab hides it.
     */
    private View indicatorView;

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_diwork_sign);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(this);

        // setupTabs is called before any tab is added, giving the host the fragment manager and
        // the tabcontent container.
        tabHost = (EsnFragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setupTabs(this, getSupportFragmentManager(), android.R.id.tabcontent);

        LayoutInflater inflater = LayoutInflater.from(this);

        // All three tab views come from one layout; only the icon selector and label differ, and
        // the statistic view also holds the badge.
        View signTabView = inflater.inflate(R.layout.app_sign_fragment_widget, null);
        ((ImageView) signTabView.findViewById(R.id.iv)).setImageResource(R.drawable.selector_app_sign_tab_sign);
        ((android.widget.TextView) signTabView.findViewById(R.id.tv)).setText("签到");

        View statisticTabView = inflater.inflate(R.layout.app_sign_fragment_widget, null);
        ((ImageView) statisticTabView.findViewById(R.id.iv)).setImageResource(R.drawable.selector_app_sign_tab_statistic);
        ((android.widget.TextView) statisticTabView.findViewById(R.id.tv)).setText(getResources().getString(R.string.app_sign_statistic));
        indicatorView = statisticTabView.findViewById(R.id.indicator);

        View settingTabView = inflater.inflate(R.layout.app_sign_fragment_widget, null);
        ((ImageView) settingTabView.findViewById(R.id.iv)).setImageResource(R.drawable.selector_app_sign_tab_setting);
        ((android.widget.TextView) settingTabView.findViewById(R.id.tv)).setText(getResources().getString(R.string.app_sign_setting));

        // The sign and setting fragments receive qz_id in their arguments, which
        // SignBaseFragment.getQzId3 reads; the statistic fragment gets no arguments.
        tabHost.addFragmentTab(tabHost.newTabSpec(signTag).setIndicator(signTabView), SignFragment.class, createTabArguments());
        tabHost.addFragmentTab(tabHost.newTabSpec(statisticTag).setIndicator(statisticTabView), SignStatisticFragment.class, null);
        tabHost.addFragmentTab(tabHost.newTabSpec(settingTag).setIndicator(settingTabView), SignSettingFragment.class, createTabArguments());

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                Fragment signFragment = getSupportFragmentManager().findFragmentByTag(signTag);

                // Tracking is switched only while the sign fragment exists and is not hidden. It
                // starts when the sign tab is chosen and stops for any other tab, so location and
                // motion updates do not run behind the other tabs.
                if (signFragment != null && !signFragment.isHidden()) {
                    if (tabId.equals(signTag)) {
                        ((SignFragment) signFragment).startLocationUpdates();
                        ((SignFragment) signFragment).startMotionListener();
                    } else {
                        ((SignFragment) signFragment).stopLocationUpdates();
                        ((SignFragment) signFragment).stopMotionListener();
                    }
                }
                if (tabId.equals(statisticTag)) {
                    indicatorView.setVisibility(View.GONE);
                }
            }
        });
        // Runs after the tabs are added; the granted branch looks up the sign fragment by its tag.
        requestLocationPermission();
    }

    private Bundle createTabArguments() {
        Bundle bundle = new Bundle();
        // Stored under the same "qz_id" key that getQzId3 reads.
        bundle.putInt("qz_id", qz_id);
        return bundle;
    }

    /**
     * On API levels below M nothing is requested here and startLocating is not called from this
     * method. On M and above, a missing grant leads to the system prompt; a denial there shows the
     * settings dialog, which finishes the activity when closed.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(YouPuApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The permission is always requested; after "don't ask again" it is denied at once
                // and onRequestPermissionsResult shows the settings dialog. The request code
                // fieldOne must match the case handled in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, fieldOne);
            } else {
                // If no fragment is registered under the sign tag yet, locating is not started
                // from here.
                Fragment signFragment = getSupportFragmentManager().findFragmentByTag(signTag);
                if (signFragment != null) {
                    ((SignFragment) signFragment).startLocating();
                }
            }
        }
    }

    /**
     * Both buttons dismiss the dialog, and the first also opens the app's permission settings.
     * With finishOnClose true, as the only caller passes, either button then finishes the
     * activity.
     */
    private void showPermissionAlert(int stringId, final boolean finishOnClose) {
        DialogUtil.showCustomDialog(this, null , getString(stringId) , Gravity.CENTER, getString(R.string.go_to_start),
                null , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsCompat.gotoPermissionSetting(SignMainActivity.this);
                        if(finishOnClose)
                        {
	                        finish();
                        }
                    }
                } , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(finishOnClose)
                        {
                        	finish();
                        }
                    }
                }, false );
    }

    @Override
    public void onClick(View v) {
        // The left nav button or text acts as back. The right text opens the monthly report
        // through the same code fetch that the fragments' actions use.
        switch (v.getId()) {
            case R.id.nav_left_bt :
            case R.id.nav_left_tv :
                onBackPressed();
                break;
            case R.id.nav_right_tv :
                dispatchAction(null, ACTION_MONTHLY);
                break;
        }
    }

    private void openMonthlyReport(String code) {
        // URLDecoder.decode without a charset uses the platform default. It turns %XX escapes back
        // into characters and + into a space, so "a%2Bb" becomes "a+b".
        code = URLDecoder.decode(code);
        // Request code -1 makes openWebPage use startActivity, so closing this page does not
        // refresh the records.
        openWebPage("月报", String.format(monthlyUrl, code), -1);
    }

    private void openOutsideAttendance(String code) {
        code = URLDecoder.decode(code);
        // REQUEST_CODE_WEB_PAGE starts the page for a result, so onActivityResult reloads the sign
        // records afterwards.
        openWebPage("外勤签到", String.format(outsideAttendanceUrl, code), REQUEST_CODE_WEB_PAGE);
    }

    private void openOutsideAttendanceDetail(SignListBean item, String code) {
        code = URLDecoder.decode(code);
        openWebPage("外勤详情", String.format(outsideAttendanceDetailUrl, code, item.getAttendanceId()), REQUEST_CODE_WEB_PAGE);
    }

    private void openFillNoonAttendance(SignFixedShiftBean item, String code) {
        code = URLDecoder.decode(code);
        // Opened with an empty nav title; the date argument is the current time in milliseconds at
        // the moment the page is opened.
        openWebPage("", String.format(fillNoonAttendanceUrl, code, item.getMarkTime(), System.currentTimeMillis(),
                DateUtil.getTimeFormat5(item.getSignTime()), item.getSignState()), REQUEST_CODE_WEB_PAGE);
    }

    private void openScoreManagement(String code) {
        code = URLDecoder.decode(code);
        openWebPage("积分管理", String.format(attendanceScoreUrl, code), -1);
    }

    private void openAttendanceRule(String code) {
        code = URLDecoder.decode(code);
        String lUrl = String.format(attendanceRuleUrl, code);
        openWebPage(getString(R.string.app_sign_setting_rule), lUrl, -1);
    }

    /**
     * Unlike the other actions, this loads the page into the WebView supplied as the target
     * instead of opening WebBrowserActivity.
     */
    private void loadAnalyses(WebView webView, String code) {
        code = URLDecoder.decode(code);
        webView.loadUrl(String.format(analysesUrl, code));
    }

    /**
     * openWebPage treats any value of 0 or above as a request for a result; -1 is used for pages
     * whose return needs no refresh.
     */
    protected static final int REQUEST_CODE_WEB_PAGE = 0;

    private void openWebPage(String navTitle, String url, int requestCode) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("nav_title", navTitle);
        intent.putExtra("url", url);
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Runs for every request code and result code, including cancelled pages. Records are reloaded
     * only when the current tab's fragment is the SignFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment signFragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());

        if (signFragment != null && signFragment instanceof SignFragment) {
            ((SignFragment) signFragment).requestRecords();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case fieldOne :
                // On a grant, requestLocationPermission runs again and now takes the granted
                // branch to start locating. A denial, or an empty result array from an interrupted
                // request, shows the alert, and either of its buttons then finishes the activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                } else {
                    showPermissionAlert(R.string.permission_location_alert, true);
                }
                break;
        }
    }

    /**
     * Every action fetches a fresh code first, so nothing opens until that request returns.
     * Actions that need a target (outside attendance detail, fixed shift fill, analyses) do
     * nothing when target has another type, and unknown action ids do nothing.
     */
    @Override
    public void dispatchAction(final Object target, final int actionId) {
        UserInfoApiManager.getCode(new RequestCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(int resultCode, Object result) {
                Jmodel jmodel = (Jmodel) result;
                // The status check must pass and a model must be present; otherwise this callback
                // drops the response without further handling.
                if (ResultUtil.checkStatus(SignMainActivity.this, resultCode, true) && jmodel != null) {
                    if ("0".equals(jmodel.getError_code())) {
                        // data is expected to be a map that holds the code under "code".
                        String code = (String) ((Map) jmodel.getData()).get("code");
                        switch (actionId) {
                            case ACTION_MONTHLY :
                                openMonthlyReport(code);
                                break;
                            case ACTION_OUTSIDE_ATTENDANCE :
                                openOutsideAttendance(code);
                                break;
                            case ACTION_OUTSIDE_ATTENDANCE_DETAIL :
                                if (target instanceof SignListBean) {
                                    openOutsideAttendanceDetail((SignListBean) target, code);
                                }
                                break;
                            case ACTION_FILL_FIXED_SHIFT :
                                if (target instanceof SignFixedShiftBean) {
                                    openFillNoonAttendance((SignFixedShiftBean) target, code);
                                }
                                break;
                            case ACTION_ATTENDANCE_RULE :
                                openAttendanceRule(code);
                                break;
                            case ACTION_SCORE_MANAGEMENT :
                                openScoreManagement(code);
                                break;
                            case ACTION_WEBVIEW_ANALYSES :
                                if (target instanceof WebView) {
                                    loadAnalyses((WebView) target, code);
                                }
                                break;
                        }
                    }
                    // Runs for every response that passed the status check, whether or not
                    // error_code was "0".
                    HttpResultUtil.showErrorByTipLevel(YouPuApplication.getContext(), jmodel);
                }
            }
        });
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    @Override
    public void setIndicatorVisible(boolean isShow) {
        // Only ever shows the badge, never hides it, so false is ignored. The badge is not shown
        // while the statistic tab is current, because selecting that tab is what clears it.
        if (isShow) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
            if (currentFragment != null && !(currentFragment instanceof SignStatisticFragment)) {
                indicatorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isQuickSignRequested() {
        // Read from the launching intent on each call; false when the extra is absent.
        return getIntent().getBooleanExtra("extra_action_quick_sign", false);
    }
}
