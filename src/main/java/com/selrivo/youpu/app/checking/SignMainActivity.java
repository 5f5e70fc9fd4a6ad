/*
 * Runs an attendance sign-in screen. It first checks a stored login flag and then the location and
 * camera permissions. Next it fetches a token, and with that token it requests the work-shift
 * configuration and the current sign records. The work shift is cached in the "sign_order"
 * preferences and decides whether the device is in range, first by matching the Wi-Fi MAC prefix
 * and otherwise by comparing a location fix with the configured addresses; that result sets
 * inSignRange and enables the sign button. Tapping the button either submits an AES-encrypted
 * attendance payload built from a fresh location fix or opens the outside-attendance web page, and
 * every server reply comes back through onResult2, which dispatches on the request method.
 */
package com.selrivo.youpu.app.checking;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking.adapter.SignRecordAdapter;
import com.selrivo.youpu.app.checking.util.ShakeDetector;
import com.selrivo.youpu.app.checking.bean.SignListBean;
import com.selrivo.youpu.app.checking.bean.SignMainUserInfo;
import com.selrivo.youpu.app.checking.custom.view.IntegralDialog;
import com.selrivo.youpu.view.SharePopupWindow;
import com.selrivo.youpu.app.checking.http.SignAsync;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.WindowScreenUtils;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;
import com.galnovex.email.utils.ToastUtils;
import com.galnovex.sns.im.util.common.DensityUtils;
import com.map.location.helper.AmapLocationHelper;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener, record-row callback and SignAsync reply callback, so all network results
 * and taps meet in this one object and share its fields.
 */
public class SignMainActivity extends CheckingBaseActivity implements View.OnClickListener, SignRecordAdapter.OnOutsideClickListener, SignAsync.SignCallback {
    /**
     * pulseParent uses the full duration to grow the button and half of it (500 ms) to return.
     */
    private static int animDuration = 1000;
    /**
     * Location update interval in milliseconds, applied by getLocationOption to both location
     * helpers.
     */
    private static int locationInterval = 500;

    /* 移动应用端 */
    private static String outsideAttendanceUrl = SignAsync.getBaseUrl() + "distupindex.html#/OutsideAttendance?";
    /**
     * onOutsideClick appends the URL-decoded token and the record's attendance id to this address.
     */
    private static String outsideAttendanceDetailUrl = SignAsync.getBaseUrl() + "distupindex.html#/OutsideAttendanceDetail?";
    /**
     * Passed as the share link in the score dialog's share popup.
     */
    private static String shareUrl = SignAsync.getBaseUrl() + "distupindex.html#share";
    /**
     * Key handed to AESUtil.aesEncode when submitAttendance encrypts the JSON payload.
     */
    private static String aesKey = "AES_KEY_PLACEHOLDER";
    /**
     * Request code for the outside-sign page; onActivityResult reloads records for any code, so
     * the value only tells the launches apart.
     */
    private static int outsideSignRequestCode = 1;

    /**
     * Empty until a WEB_LOGIN reply sets it. The sign listener refuses to submit while it is
     * empty, and the web URLs append it URL-decoded.
     */
    private String token = "";
    /**
     * While true, a RECORDS reply replaces the whole list through loadSignList. After a non-empty
     * load it turns false, and later replies go through loadFirstSignList, which animates in the
     * newest record.
     */
    private boolean firstLoad = true;
    private LinearLayout timerBg;
    private RelativeLayout backLayout;
    private TextView timeText;
    private TextView weekText;
    private TextView dateText;
    private TextView qzText;
    private TextView signTypeText;
    private TextView signQueryText;
    private SupportRecyclerView signList;
    private RelativeLayout parentLayout;
    private ImageView signIcon;
    private ImageView locationPointIcon;
    private SignMainUserInfo userInfo;
    private SignRecordAdapter signListAdapter;
    /**
     * A new Timer is created on every onResume by startClock and cancelled in onPause.
     */
    private Timer refreshTimer;
    private RelativeLayout signTypeLayout;
    /**
     * Resting vertical offset of the sign button, 30% of its measured height, set in
     * onWindowFocusChanged and reused by pulseParent.
     */
    private float translationOffset;
    private ObjectAnimator signIconAnimator;
    private ObjectAnimator locationPointAnimator;
    private ShakeDetector stateTracker;
    private SharedPreferences loginPrefs;
    /**
     * onClick appends the URL-decoded token to open the sign query page.
     */
    private String signQueryUrl = SignAsync.getBaseUrl() + "distupindex.html#index?";
    /**
     * Holds the cached "workShift" JSON and its "updateTime", which outlive the activity and feed
     * applyWorkShift and requestWorkShift.
     */
    private SharedPreferences signOrderPrefs;
    /**
     * accountId and szId are copied from the cached work shift by applyWorkShift and placed in
     * every attendance payload.
     */
    private String accountId;
    private String szId;
    private String signAddressName;
    /**
     * Chooses the click branch on the sign button: true signs here, false opens the
     * outside-attendance page.
     */
    private boolean inSignRange = false;
    /**
     * Built once and shared by both location helpers.
     */
    private AMapLocationClientOption locationOption;
    /**
     * Lets onResume skip applyWorkShift the first time, because the token and work shift are not
     * loaded yet and onResult2 triggers it instead.
     */
    private boolean firstResume = true;
    /**
     * Range-check helper; its listener updates inSignRange and the location label.
     */
    private AmapLocationHelper locationHelper;
    /**
     * Sign helper; its listener submits attendance from the first fix after the token exists.
     */
    private AmapLocationHelper signLocationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_main_2);

        loginPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // When the login flag is missing, the login screen opens and this screen closes before any
        // views or preferences are set up.
        if (!isLoggedIn()) {
            // 账号未登陆
            startActivity(new Intent(this, LoginActivity.class));
            ToastUtil.showShortToast(this, "账号未登陆");
            this.finish();
        } else {
            // 工具栏不覆盖
            WindowScreenUtils.fitsWindows(this, getWindow().getDecorView().findViewById(android.R.id.content));

            // init签到配置文件
            signOrderPrefs = YouPuApplication.getContext().getSharedPreferences(
                    "sign_order", Context.MODE_PRIVATE);

            // Views must be bound before checkPermissions, because a full grant calls
            // bindHeaderData, which writes into weekText, dateText and qzText.
            initTitleBar();
            checkPermissions();
        }
    }

    private boolean isLoggedIn() {
        // Reads the shared "islogin" flag; a missing key counts as not logged in.
        return loginPrefs.getBoolean("islogin", false);
    }

    /**
     * Asks for coarse location, fine location and camera one at a time, with request codes 0, 1
     * and 2. Each grant calls back into this method through onRequestPermissionsResult, so the
     * chain moves on until all three are held. Only then do requestToken and bindHeaderData run,
     * and below Android M they run straight away.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionResult = ContextCompat.checkSelfPermission(YouPuApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                permissionResult = ContextCompat.checkSelfPermission(YouPuApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                } else {
                    permissionResult = ContextCompat.checkSelfPermission(YouPuApplication.getContext(), Manifest.permission.CAMERA);

                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
                    } else {
                        // 用户同意给予权限后从网络获取token
                        requestToken();
                        // 绑定初始化数据
                        bindHeaderData();
                    }
                }
            }
        } else {
            // 用户同意给予权限后从网络获取token
            requestToken();
            // 绑定初始化数据
            bindHeaderData();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void initTitleBar() {
        super.initTitleBar();
        timerBg = (LinearLayout) findViewById(R.id.rl_timer_bg);
        backLayout = (RelativeLayout) findViewById(R.id.back);
        timeText = (TextView) findViewById(R.id.tv_time);
        weekText = (TextView) findViewById(R.id.tv_week);
        signTypeLayout = (RelativeLayout) findViewById(R.id.rl_sign_type);
        signTypeText = (TextView) findViewById(R.id.tv_show_type);
        signQueryText = (TextView) findViewById(R.id.tv_signQuery);
        dateText = (TextView) findViewById(R.id.tv_date);
        qzText = (TextView) findViewById(R.id.tv_showQz);
        signList = (SupportRecyclerView) findViewById(R.id.rv_signList);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        // The sign button starts disabled. It is enabled only when applyWorkShift finds a Wi-Fi
        // match or the range-check fix arrives, or when a sign reply comes back.
        parentLayout.setEnabled(false);
        signIcon = (ImageView) findViewById(R.id.iv_sign);
        locationPointIcon = (ImageView) findViewById(R.id.iv_locationPoint);

        setClickListeners(new View[]{backLayout, signQueryText, parentLayout}, this);
        signList.setLayoutManager(new LinearLayoutManager(this));
        // Add and remove animations last 1000 ms, which drives how loadFirstSignList's inserted
        // newest record appears.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(1000);
        animator.setRemoveDuration(1000);
        signList.setItemAnimator(animator);
        signListAdapter = new SignRecordAdapter(this);
        signListAdapter.setOnOutsideClickListener(this);
        // The adapter reports taps on outside-attendance rows back to onOutsideClick.
        signList.setAdapter(signListAdapter);
        WindowScreenUtils.immersivelayout(timerBg, this);
    }

    /**
     * Fills the header with the time-of-day background, weekday, MM-dd date and the group name
     * from UserInfoManager.
     */
    private void bindHeaderData() {
        // 更新背景
        updateBackground();
        weekText.setText(DateUtil.getWeekDayOfDate(new Date()));
        dateText.setText(DateUtil.getTimeMMdd(System.currentTimeMillis()));
        qzText.setText(UserInfoManager.getInstance().getQzName());
    }

    /**
     * Updates the clock label at once and then every 60 000 ms. The TimerTask runs on the timer's
     * own thread, so the text change is posted to the UI thread.
     */
    private void startClock() {
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText(DateUtil.getTimeFormat5(System.currentTimeMillis()));
                    }
                });
            }
        }, 0, 60 * 1000);
    }

    /**
     * Sends the token and the current time as a "yyyy-MM-dd HH:mm:ss" string; the reply arrives in
     * onResult2 tagged RECORDS.
     */
    private void requestSignRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("signTime", DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        SignAsync.send("GET", SignAsync.RequestInterface.ATTENTANCE, SignAsync.RequestMethod.RECORDS, params , null, this);
    }

    /**
     * 请求授权token
     */
    private void requestToken() {
        // The progress dialog stays up until onResult2 handles the WEB_LOGIN reply or its JSON
        // fails to parse.
        showProgressDialog(getResources().getString(R.string.get_token));
        Map<String, String> body = new HashMap<>();
        body.put("memberId", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        body.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));
        // Posts the member and group ids as the body with no parameter map; the reply is tagged
        // WEB_LOGIN.
        SignAsync.send("POST", SignAsync.RequestInterface.INDEX, SignAsync.RequestMethod.WEB_LOGIN, null, body, this);
    }

    /**
     * 开始签到
     */
    private void startSign() {
        // Disables the button so taps cannot stack more submissions. Only an ENCRYPT_SIGN_IN reply
        // re-enables it, in onResult2.
        parentLayout.setEnabled(false);
        requestLocation();
    }

    private void requestLocation() {
        // Signing uses its own helper, so the range-check helper created by applyWorkShift keeps
        // its own listener.
        if(signLocationHelper == null) {
            // Created once and reused, so each later tap only restarts location on the same
            // listener.
            signLocationHelper = new AmapLocationHelper();
            signLocationHelper.init(this, getLocationOption(), new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Without a token the fix is dropped and location is left running, because
                    // stopLocation comes after this check.
                    if(StringUtil.isEmptyOrNull(token)) {
                        ToastUtil.showShortToast(SignMainActivity.this, getResources().getString(R.string.get_token));

                        return;
                    }

                    // Stopping on the first usable fix makes one tap produce one submission.
                    signLocationHelper.stopLocation();

                    // The fix goes through the same conversion the range check uses before it is
                    // sent.
                    double[] latLong = AmapLocationHelper.convertCoordinates(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    submitAttendance(latLong[0], latLong[1], aMapLocation.getAddress());
                }
            });
        }

        signLocationHelper.startLocation();
    }

    /**
     * 加密数据、提交考勤
     * @param latitude 纬度
     * @param longitude 经度
     */
    private void submitAttendance(double latitude, double longitude, String addressName) {
        try {
            JSONObject object = new JSONObject();
            object.put("longitude", String.valueOf(longitude));
            object.put("latitude", String.valueOf(latitude));
            if (!StringUtil.isEmptyOrNull(addressName)) {
                object.put("address", addressName);
            } else {
                object.put("address", addressName);
            }
            object.put("wifiMac", DeviceInfoUtils.getWifiMacAddress(this));
            object.put("wifiName", DeviceInfoUtils.getWifiName(this));
            object.put("accountId", this.accountId);
            object.put("szId", this.szId);
            // Sent as epoch milliseconds, unlike requestSignRecords, which sends a formatted date
            // string.
            object.put("signTime", System.currentTimeMillis());
            object.put("imei", DeviceInfoUtils.getMacAddress(this));
            String encryptedData = AESUtil.aesEncode(aesKey, object.toString());

            Map<String, String> body = new HashMap<>();
            body.put("encryptedAttentance", encryptedData);
            Map<String, String> headers = new HashMap<>();
            headers.put("token", token);
            // The token goes in the fourth send argument, the same slot requestSignRecords uses
            // for its parameter map; the reply is tagged ENCRYPT_SIGN_IN.
            SignAsync.send("POST", SignAsync.RequestInterface.ATTENTANCE, SignAsync.RequestMethod.ENCRYPT_SIGN_IN, headers, body, this);
        }catch (Exception e) {
            // A failure here sends no request, so nothing re-enables the sign button from this
            // path.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent:
                // In range, the button pulses and signs here. Otherwise the outside-attendance
                // page opens, and closing it reloads the records through onActivityResult.
                if(inSignRange) {
                    pulseParent();
                    startSign();
                } else {
                    // The token is URL-decoded before it is appended after "token=".
                    openWebPage("外勤签到", new StringBuffer(outsideAttendanceUrl).append("token=").append(URLDecoder.decode(token)).toString(), outsideSignRequestCode);
                }

                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_signQuery:
                // Request code 0 still triggers a record reload when the page closes.
                openWebPage("签到", new StringBuffer(signQueryUrl).append("token=").append(URLDecoder.decode(token)).toString(), 0);


                break;
        }
    }
    
    /**
     * Uses startActivityForResult so that onActivityResult refreshes the sign records whenever the
     * web page returns.
     */
    private void openWebPage(String title, String url, int requestCode) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("nav_title", title);
        intent.putExtra("url", url);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 根据当前时间戳更新背景
     */
    private void updateBackground() {
        int hours = DateUtil.getHourOfDay();
        int bgResId;
        if (hours > 5 && hours < 13) {
            // 清晨
            bgResId = R.drawable.sign_morning;
        } else if (hours >= 13 && hours < 18) {
            // 下午
            bgResId = R.drawable.sign_afternoon;
        }  else {
            // 夜晚
            bgResId = R.drawable.sign_night;
        }
        timerBg.setBackgroundResource(bgResId);
    }

    @Override
    public void onResult2(SignAsync.RequestMethod requestMethod, String result) {
        // Re-enabled before parsing, so an error code or malformed reply to a sign request still
        // frees the button.
        if(SignAsync.RequestMethod.ENCRYPT_SIGN_IN == requestMethod) parentLayout.setEnabled(true);

        try {
            JSONObject object = new JSONObject(result);
            // A reply with no "code" defaults to 1 and is treated as a failure.
            int code = object.optInt("code", 1);
            if (code == 0) {
                if (SignAsync.RequestMethod.WEB_LOGIN == requestMethod) {
                    dismissProgressDialog();
                    token = object.getString("data");
                    // The token is accepted only while the list is still empty and the token is
                    // non-empty. The literal text "null" counts as failed authorization, and every
                    // other case closes the screen too.
                    if (signListAdapter.getItemCount() == 0 && !StringUtil.isEmptyOrNull(token)) {
                        if ("null".equals(token)) {
                            ToastUtils.showLong(this, "授权失败");
                            finish();
                        } else {
                            // 初始化加载考勤配置
                            requestWorkShift(token);

                            // 请求签到记录
                            requestSignRecords();
                        }
                    } else {
                        ToastUtils.showLong(this, "授权失败");
                        finish();
                    }
                } else if (SignAsync.RequestMethod.ENCRYPT_SIGN_IN == requestMethod) {
                    // Vibrates for 500 ms and reloads the list so the new sign record shows up.
                    Util.Vibrate(this, 500);
                    requestSignRecords();
                    JSONObject data = object.getJSONObject("data");
                    String message = data.optString("message");
                    if (!StringUtil.isEmptyOrNull(message)) {
                        // The score dialog appears only when the server sends a message; a missing
                        // score reads as 0.
                        showScoreDialog(message, data.optInt("score"));
                    }
                } else if (SignAsync.RequestMethod.RECORDS == requestMethod) {
                    JSONObject data = object.getJSONObject("data");
                    // A full load replaces the list; after the first non-empty load, replies
                    // animate the newest record in.
                    if (firstLoad)
                        loadSignList(data);
                    else
                        loadFirstSignList(data);
                } else if (SignAsync.RequestMethod.USER_INFO == requestMethod) {
                    JSONObject data = object.getJSONObject("data");
                    userInfo = new Gson().fromJson(data.toString(), SignMainUserInfo.class);
                } else if (requestMethod == SignAsync.RequestMethod.GET_WORK_SHIFT) {
                    // 获取考勤配置信息
                    JSONObject data = object.getJSONObject("data");
                    // 返回签到配置为null ，判断为未配置班次，设置默认显示

                    String workShifString = data.getString("workShift");

                    // The text "null" means no shift is configured. The label says so, and
                    // applyWorkShift is not called, so the sign button stays disabled.
                    if ("null".equals(workShifString)) {
                        signTypeText.setText("未设置考勤班次");
                    } else {
                        // 保存签到配置
                        if(!StringUtil.isEmptyOrNull(workShifString.toString())) {
                            JSONObject workshift = new JSONObject(workShifString);

                            // The stored updateTime is sent back as lastUpdateTime by the next
                            // requestWorkShift.
                            signOrderPrefs.edit().putString("updateTime", workshift.optString("updateTime")).commit();
                            signOrderPrefs.edit().putString("workShift", workShifString).commit();
                        }

                        // An empty workShift skips saving, so applyWorkShift runs on whatever copy
                        // the preferences already hold.
                        applyWorkShift();
                    }
                }
            } else {
                // A non-zero code shows the server's "msg"; only a failed WEB_LOGIN closes the
                // screen.
                ToastUtil.showShortToast(this, object.getString("msg"));
                if (SignAsync.RequestMethod.WEB_LOGIN == requestMethod) {
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Only a malformed token reply closes the screen; malformed replies to other requests
            // are just logged.
            if (SignAsync.RequestMethod.WEB_LOGIN == requestMethod) {
                dismissProgressDialog();
                finish();
            }
        }
    }

    /**
     * Decides inSignRange from the cached work shift in two steps. A Wi-Fi match enables signing
     * at once and returns; otherwise a location fix is compared with each configured address. With
     * no cached shift, neither step runs.
     */
    private void applyWorkShift() {
        String workshiftString = signOrderPrefs.getString("workShift", "");
        JSONObject workshift = null;
        try {
            if(!StringUtil.isEmptyOrNull(workshiftString))
                workshift = new JSONObject(workshiftString);

            if (workshift != null) {
                accountId = workshift.optString("accountId");
                szId = workshift.optString("szId");
                JSONArray wifis;
                wifis = workshift.optJSONArray("workWifis");
                String wifi = DeviceInfoUtils.getWifiMacAddress(this);
                // Only runs when the shift lists Wi-Fi entries and a MAC address of at least 13
                // characters is available.
                if (wifis != null && !StringUtil.isEmptyOrNull(wifi) && wifi.length() >= 13) {
                    for (int i = 0; i < wifis.length(); i++) {
                        JSONObject object = wifis.getJSONObject(i);
                        // For a current MAC "aa:bb:cc:dd:ee:ff", substring(0, 14) gives
                        // "aa:bb:cc:dd:ee", which matches a configured "aa:bb:cc:dd:ee:01". The
                        // last byte is ignored.
                        if(object.optString("wifiMac").startsWith(wifi.substring(0, 14))){// wifi MAC前14位相同即视为匹配
                            inSignRange = true;
                            signTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_icon_location_green, 0, 0, 0);
                            signTypeText.setText(object.optString("wifiName"));
                            parentLayout.setEnabled(true);
                            // Returning here skips the location check, and the matched Wi-Fi name
                            // becomes the label.
                            return;
                        }
                    } // end for(wifis)
                }
            }
        }catch (JSONException e) {
            // If the shift JSON itself parsed, a later JSON error still falls through to the
            // location check below.
            e.printStackTrace();
        }

        // 获取地址array & 显示范围
        if(workshift != null) {
            // 如果没有找到匹配wifi，根据定位判断是否在考勤地点范围内
            if (locationHelper == null) {
                // This helper keeps its range-check listener for the rest of the activity's life.
                // Signing uses a separate helper.
                locationHelper = new AmapLocationHelper();

                final JSONObject workShiftObject = workshift;

                locationHelper.init(this, getLocationOption(), new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        try {
                            String tipMessage = "外勤签到";

                            // Walks the "workAddress" entries; the first address whose range
                            // contains the converted device position wins.
                            JSONArray wifis = workShiftObject.getJSONArray("workAddress");

                            for (int i = 0; i < wifis.length(); i++) {
                                JSONObject object = wifis.getJSONObject(i);
                                String longitude = object.optString("longitude");
                                String latitude = object.optString("latitude");
                                String radius = object.optString("addressRange");

                                // latitude, longitude and addressRange must parse as numbers; the
                                // surrounding catch handles only JSONException.
                                LatLng companyLoc = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                                boolean isInRange = false;

                                double[] latLong = AmapLocationHelper.convertCoordinates(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                                // A null conversion leaves isInRange false for this address.
                                if (latLong != null) {
                                    LatLng deviceLoc = new LatLng(latLong[0], latLong[1]);

                                    isInRange = AmapLocationHelper.isInRange(companyLoc, Integer.parseInt(radius), deviceLoc);
                                }

                                // A miss clears the location icon and keeps checking the remaining
                                // addresses.
                                if(!isInRange) {
                                    inSignRange = false;
                                    signTypeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                } else {
                                    // The matched address name becomes the label and the loop
                                    // stops.
                                    signAddressName = object.optString("name");
                                    tipMessage = signAddressName;

                                    inSignRange = true;
                                    signTypeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sign_icon_location_green, 0, 0, 0);
                                    break;
                                }
                            }

                            // With no match, the label reads "外勤签到" and inSignRange stays false.
                            // Either way the button is enabled, since an out-of-range tap opens
                            // the outside page.
                            signTypeText.setText(tipMessage);
                            // One fix per start is enough for the range check.
                            locationHelper.stopLocation();
                            parentLayout.setEnabled(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Starts location on every call, whether the helper is new or reused.
            locationHelper.startLocation();
        }
    }

    @NonNull
    private AMapLocationClientOption getLocationOption() {
        if(locationOption == null) {
            locationOption = new AMapLocationClientOption();
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setLocationCacheEnable(false);
            locationOption.setInterval(locationInterval);
        }

        return locationOption;
    }

    /**
     * 请求考勤配置文件
     */
    private void requestWorkShift(String token) {
        // The label shows "定位中..." until the configuration reply and range check replace it.
        this.signTypeText.setText("定位中...");

        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Defaults to "0" when nothing is cached, so the first request carries no earlier update
        // time.
        params.put("lastUpdateTime", signOrderPrefs.getString("updateTime", "0"));
        SignAsync.send("GET", SignAsync.RequestInterface.SIGN_CONFIG, SignAsync.RequestMethod.GET_WORK_SHIFT, params , null, this);
    }

    /**
     * Used after the first full load. It scrolls to the top, refreshes the first row and inserts
     * the newest record at index 0 so it animates in, then sets the full list 200 ms later. The
     * list must hold at least one record.
     */
    private void loadFirstSignList(JSONObject object) throws JSONException {
        JSONArray array = object.getJSONArray("attentanceList");
        Type listType = new TypeToken<List<SignListBean>>() {}.getType();
        final List<SignListBean> records = new Gson().fromJson(array.toString(), listType);
        signList.smoothScrollToPosition(0);
        signListAdapter.refreshFirstItem();
        SignListBean bean = records.get(0);
        signListAdapter.insertRecord(bean, 0);
        // 延迟更新其他签到记录
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signListAdapter.setRecords(records);
            }
        }, 200);
    }

    /**
     * Clears the adapter's records and sets the parsed list. When the list is empty or null,
     * firstLoad goes back to true so the next reply takes this full path again.
     */
    private void loadSignList(JSONObject object) throws JSONException {
        firstLoad = false;
        signListAdapter.getRecords().clear();
        JSONArray array = object.getJSONArray("attentanceList");
        Type listType = new TypeToken<List<SignListBean>>() {}.getType();
        List<SignListBean> records = new Gson().fromJson(array.toString(), listType);
        if (records != null && records.size() > 0) {
            signListAdapter.setRecords(records);
        } else {
            firstLoad = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            translationOffset = parentLayout.getMeasuredHeight() * 0.3f;
            parentLayout.setTranslationY(translationOffset);
            signTypeLayout.setTranslationY(translationOffset);
            signTypeText.setTranslationY(-DensityUtils.dipTopx(this, 4));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void pulseParent() {
        float translation = translationOffset * 0.1f;
        ViewPropertyAnimator parentAnim = parentLayout.animate().translationY(-translation).scaleX(1.2f).scaleY(1.2f).setDuration(animDuration);
        parentAnim.withEndAction(new Runnable() {
            @Override
            public void run() {
                parentLayout.animate().translationY(translationOffset).scaleX(1f).scaleY(1f).setDuration(animDuration / 2).start();
            }
        });
        parentAnim.start();
    }

    /**
     * Starts an endless 500 ms bounce of the sign icon (0 to 50 px) and an alpha pulse of the
     * location point (0.5 to 1). New animators are made on every resume and ended in onPause.
     */
    private void startIconAnimations() {
        signIconAnimator = ObjectAnimator.ofFloat(signIcon, "translationY", 0f, 50f).setDuration(500);
        signIconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        signIconAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        signIconAnimator.start();

        locationPointAnimator = ObjectAnimator.ofFloat(locationPointIcon, "alpha", 0.5f, 1f).setDuration(500);
        locationPointAnimator.setRepeatCount(ValueAnimator.INFINITE);
        locationPointAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        locationPointAnimator.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stateTracker != null) {
            stateTracker.register();
        }
        startClock();
        startIconAnimations();

        if(firstResume) {
            firstResume = false;
        } else {
            applyWorkShift();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (stateTracker != null) {
            stateTracker.unregister();
        }
        // startClock in onResume always runs before this, so the timer exists here.
        refreshTimer.cancel();
        if (signIconAnimator != null) {
            signIconAnimator.end();
        }
        if (locationPointAnimator != null) {
            locationPointAnimator.end();
        }

        // Range-check location updates stop while the screen is hidden. onResume restarts them through
        // applyWorkShift.
        if(locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermissions();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both animators and releases both location helpers.
        super.onDestroy();
        if (signIconAnimator != null) {
            signIconAnimator.cancel();
        }
        if (locationPointAnimator != null) {
            locationPointAnimator.cancel();
        }
        if(locationHelper != null)
            locationHelper.destroy();
        if(signLocationHelper != null)
            signLocationHelper.destroy();
        refreshTimer = null;
    }

    @Override
    public void onOutsideClick(int position, View view, SignListBean bean) {
        String url = new StringBuffer(outsideAttendanceDetailUrl).append("token=").append(URLDecoder.decode(token)).append("&id=").append(bean.getAttendanceId()).toString();
        openWebPage("外勤详情",url, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        requestSignRecords();
    }

    /**
     * 显示积分对话框
     */
    private void showScoreDialog(final String content, int score) {
        int mScore = score;
        IntegralDialog.Builder builder = new IntegralDialog.Builder(this);
        builder.setTitle("恭喜您!获得" + mScore +"积分!")
                .setMessage(content)
                .setIntegral(mScore)
                .setCancelButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setShareButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ToastUtil.showShortToast(SignMainActivity.this, "分享");

                        ShareData data = new ShareData();
                        data.setContent(content);
                        data.setTitle("协同办公-签到2.0");
                        data.setImgUrl("http://images.example/app/logo/sign-share-logo");
                        data.setUrl(shareUrl);

                        SharePopupWindow window = new SharePopupWindow(SignMainActivity.this, SignMainActivity.this, data);
                        window.setBackgroundDrawable(new BitmapDrawable());
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setWindowAlpha(1f);
                            }
                        });
                        setWindowAlpha(0.4f);
                        window.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                    }
                })
                .create().show();
    }

    /**
     * Changes the alpha of the activity's whole window, used to dim the screen behind the share
     * popup.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }
}
