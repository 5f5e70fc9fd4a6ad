/*
 * Runs the attendance sign-in screen. It gets a sign token, loads the work-shift configuration and
 * today's records, and then keeps polling the device location. Each fix is matched against the
 * configured Wi-Fi or work addresses to either enable the sign button or offer an outside-sign
 * link. A sign can come from a button tap, a shake, auto-sign or the outside-sign page. Each path
 * passes the same readiness and face-verification gates before doSignIn sends an encrypted
 * payload. Every server reply comes back through onResult2, which parses it on a pool thread and
 * posts UI updates to the main handler. Resume/pause, hidden/shown and network callbacks start and
 * stop the clock, locator and shake detector together.
 */
package com.selrivo.youpu.app.checking3;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.location.helper.amap.AmapLocationHelper;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking.adapter.SignRecordAdapter;
import com.selrivo.youpu.app.checking.bean.SignFixedShiftBean;
import com.selrivo.youpu.app.checking.bean.SignListBean;
import com.selrivo.youpu.app.checking.bean.SignRecords;
import com.selrivo.youpu.app.checking.bean.SignResult;
import com.selrivo.youpu.app.checking.custom.view.IntegralDialog;
import com.selrivo.youpu.view.SharePopupWindow;
import com.selrivo.youpu.app.checking.http.SignAsync;
import com.selrivo.youpu.app.checking.util.ShakeDetector;
import com.selrivo.youpu.app.checking.widget.SignFixedShiftRow;
import com.selrivo.youpu.app.checking3.helper.CheckingHelpers;
import com.selrivo.youpu.app.checking3.helper.SignPrefs;
import com.selrivo.youpu.app.checking3.signdialog.SignSucceedDialog;
import com.selrivo.youpu.app.checking3.url.AttendanceUrls;
import com.selrivo.youpu.attachment.WebBrowserActivity;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.constant.PlatformConstants;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.selrivo.youpu.vo.SignRemindBean;
import com.selrivo.youpu.vo.SignWork;
import com.selrivo.youpu.vo.SignWorkAddress;
import com.selrivo.youpu.vo.SignWorkResult;
import com.selrivo.youpu.vo.SignWorkShift;
import com.selrivo.youpu.vo.SignWorkWifi;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListenerProxy;
import com.galnovex.chaoke.base.esn.manager.QzCacheManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.FragmentUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.YhtUserInfo;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;
import com.galnovex.email.utils.ToastUtils;
import com.galnovex.sns.im.util.net.INetworkListener;
import com.galnovex.sns.im.util.net.YMNetworkUtil;
import com.galnovex.sns.im.util.net.YYIMNetManager;
import com.lorrivo.facelogin.FaceDetectActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到插件
 */

public class SignFragment extends BaseSignFragment implements View.OnClickListener, SignRecordAdapter.OnOutsideClickListener,
        SignAsync.SignCallback, SignFixedShiftRow.OnItemBtnClickListener, FaceResultHandler.ResultListener, INetworkListener {

    /**
     * Cached root view; onCreateView returns it on later calls, so views are not inflated again
     * and the token request is not repeated.
     */
    private View rootView;
    private View insideRingView, outsideRingView;
    private TextView timeText;// 时间
    private TextView weekText;// 日期-星期
    private TextView dateText;// 日期-日
    private TextView qzText;// 圈子
    private TextView shiftText;// 班次
    private RelativeLayout signButton;// 签到按钮
    private TextView signText;// 签到
    private TextView outsideSignText;// 外勤签到
    private TextView locationText;// 位置提示
    private MediaPlayer signSound;// 签到声音
    private ShakeDetector shakeDetector;// 摇一摇签到
    private SupportRecyclerView recordList;// 签到记录列表
    private ClickableSpan locationSpan;// 位置链接事件
    private SignRecordAdapter signListAdapter;// 签到列表适配器
    private AMapLocationClientOption locationOption;// 定位参数
    private AMapLocation location;// 位置信息
    /**
     * Set true in checkWifi on the first Wi-Fi match and not reset in this class; once true,
     * location fixes are stored but no longer run checkAddress, so an address mismatch cannot
     * disable the button again.
     */
    private boolean wifiMatched;// 是否匹配WiFi
    /**
     * Set after an auto-triggered click, so tryAutoSign fires at most once per fragment instance.
     */
    private boolean autoClicked;// 是否自动签到过
    /**
     * Becomes true only when the asynchronously prepared MediaPlayer reports ready;
     * playSignFeedback skips the sound until then.
     */
    private boolean soundPrepared;// 声音是否准备好
    /**
     * Guards against overlapping sign requests; always changed through setSubmitting so the
     * button's enabled state stays the inverse of this flag.
     */
    private boolean submitting;// 是否签到中
    private Timer clockTimer;
    /**
     * Single wrapper used as click listener for the sign button, the outside-sign text and the
     * location text, so all three reach onClick through the same fast-click filter.
     */
    private AntiFastClickListenerProxy clickProxy;// 多次点击处理
    private AmapLocationHelper locationHelper;// 高德地图定位辅助类
    /**
     * Both signWork and workShift are assigned on a pool thread in parseWorkShift; isSignReady
     * needs both non-null before any sign path proceeds.
     */
    private SignWork signWork;// 签到配置
    private SignWorkShift workShift;// 班次信息
    /**
     * Refilled from workShift on every checkAddress call and passed to the location helper screen;
     * stays null until the first fix has been checked.
     */
    private ArrayList<SignWorkAddress> workAddresses;// 考勤地点（可多个）
    /**
     * Raw "data" string of the shift response, saved through SignPrefs and handed to saveRemind
     * for each server reminder.
     */
    private String workShiftData;// 班次信息，保存本地提醒
    private ScrollView fixedShiftScroll;// 固定班次
    private LinearLayout fixedSignList;// 固定班次列表

    /**
     * Both ring animation sets are rebuilt by initAnimations for each sign request and set back to
     * null by cancelAnimations.
     */
    private AnimationSet outerRingAnim;
    private AnimationSet innerRingAnim;

    /**
     * Used as the AMap location interval: one fix request every 5000 ms while locating.
     */
    private final int intervalMs = 5000;// 定位间隔
    /**
     * Empty until the WEB_LOGIN reply arrives; afterwards it is sent as header or parameter on
     * every request and embedded in each web page URL.
     */
    private String token = "";// 校验令牌
    /**
     * Flips on every tap of the location text. While true a tap relocates; while false it opens
     * the location helper screen. showOutsideLocation also uses it to pick the link label.
     */
    private boolean locateNext = true;// 是否下次定位
    /**
     * Vibration length used for shake-to-sign feedback.
     */
    private static int vibrateMs = 500;
    /**
     * Only outsideSign reads this; it is toggled by onConnect and onDisConnect.
     */
    private boolean networkOk = true;// 网络正常

    /**
     * Loaded by checkFaceStatus from the server and set to 1 by onRegisterSuccess. canSignNow
     * treats -1 as unknown and forces a status query first.
     */
    private int faceDetectState = -1;// 1=进行人脸识别，0=进行人脸注册，-1=未获取

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Returning the cached view skips inflation and the repeated token request when the view
        // is requested again.
        if (rootView != null) return rootView;
        // Inflated without attaching to container; the framework adds the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_app_sign, container, Boolean.FALSE);

        // initViews must run before requestAuth because the reply handler writes into these views.
        initViews();//初始化界面
        requestAuth();//请求登录授权
        // The option must exist before any startLocating call, which passes it to the helper's
        // init.
        locationOption = createLocationOption();// 创建定位选项
        // Subscribes this fragment to network changes, so onConnect and onDisConnect are delivered
        // until onDestroy unregisters it.
        YYIMNetManager.getInstance().registerHandlerAndRun(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again restarts clock, locating and shake exactly as onResume does;
        // hiding stops them as onPause does.
        if (!hidden) {
            setTitleBar();
            onResumeWork();
        } else {
            onPauseWork();
        }
    }

    private void setTitleBar() {
        // view comes from the base class and may be null, so the title is only set when it exists.
        if (view == null) return;
        view.setTitle(R.string.app_sign);
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        Activity activity = getActivity();
        // Without an activity every view field stays null; later calls that touch signButton or
        // the text views assume this did not happen.
        if (activity == null) {
            return;
        }

        clickProxy = new AntiFastClickListenerProxy(this);

        insideRingView = rootView.findViewById(R.id.insideRing);
        outsideRingView = rootView.findViewById(R.id.outsideRing);

        weekText = rootView.findViewById(R.id.tv_week);
        dateText = rootView.findViewById(R.id.tv_date);
        qzText = rootView.findViewById(R.id.tv_showQz);
        shiftText = rootView.findViewById(R.id.tv_shift);

        signButton = rootView.findViewById(R.id.parent);
        // Disabled until a Wi-Fi or address match enables it in checkWifi or checkAddress.
        setButtonEnabled(Boolean.FALSE);
        signButton.setOnClickListener(clickProxy);
        signText = rootView.findViewById(R.id.tv_sign);
        timeText = rootView.findViewById(R.id.tv_time);
        locationText = rootView.findViewById(R.id.tv_location);

        outsideSignText = rootView.findViewById(R.id.tv_sign_outside);
        outsideSignText.setOnClickListener(clickProxy);

        // Circle name comes from the local cache for the id returned by getQzId2; date and weekday
        // are fixed at creation and not refreshed.
        qzText.setText(QzCacheManager.getInstance().getQzName(getQzId2()));
        long time = System.currentTimeMillis();
        dateText.setText(DateUtil.getTimeMMdd(time));
        weekText.setText(DateUtil.getWeekDayOfDate(new Date()));

        // 签到列表
        initRecyclerView(activity);
        // 固定班次
        initFixedShiftViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Taps from the sign button, and the performClick from auto-sign, land here through
            // clickProxy.
            case R.id.parent:// 点击签到
                SignLogger.getInstance().getLogger().logInfo("sign", "点击签到按钮");
                onSignClick();
                break;
            case R.id.tv_location: {// 点击位置链接
                Activity activity = getActivity();
                if (activity != null) {
                    // The link is redrawn before locateNext flips, so it still shows the relocate
                    // label; the next redraw shows the error label, and the next tap opens the
                    // helper screen instead of relocating.
                    if (locateNext) {
                        if (activity instanceof MFragmentActivity2) {
                            ((MFragmentActivity2) activity).showProgressDialog(R.string.app_sign_locating);
                        }

                        if (locationHelper != null) {
                            locationHelper.startLocation();
                        }

                        // Redraws the outside-location link while the new fix is pending; the
                        // progress dialog is dismissed by the location listener in startLocating.
                        showOutsideLocation();
                    } else {
                        openLocationHelper();
                    }

                    locateNext = !locateNext;
                }
                break;
            }
            case R.id.tv_sign_outside:// 外勤签到
                SignLogger.getInstance().getLogger().logInfo("sign", "点击外勤签到");
                outsideSign();
                break;
        }
    }

    /**
     * 打开定位助手界面
     */
    private void openLocationHelper() {
        // 自动获取位置
        Intent intent = new Intent(getActivity(), SignLocationHelperActivity.class);
        // With no fix an empty string is stored instead of a double, so the receiving screen may
        // see either type under these keys.
        intent.putExtra("latitude", location == null ? "" : location.getLatitude());
        intent.putExtra("longitude", location == null ? "" : location.getLongitude());
        intent.putExtra("address", location == null ? "" : location.getAddress());// 地址名称
        // May still be null if no fix has been checked against addresses yet.
        intent.putExtra("signWorkAddress", workAddresses);
        // Request code 1 makes onActivityResult show the locating dialog and restart location when
        // the helper screen closes.
        startActivityForResult(intent, 1);
    }

    /**
     * 初始化列表
     */
    private void initRecyclerView(Activity activity) {
        recordList = rootView.findViewById(R.id.rv_signList);
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        // Add and remove animations last 1000 ms, so a newly signed record visibly slides in at
        // the top.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000L);
        itemAnimator.setRemoveDuration(1000L);
        recordList.setItemAnimator(itemAnimator);
        // The adapter is created here but attached only when showSignList first runs.
        signListAdapter = new SignRecordAdapter(activity);
        signListAdapter.setOnOutsideClickListener(this);
    }

    /**
     * 初始化固定班次行
     */
    private void initFixedShiftViews() {
        fixedShiftScroll = rootView.findViewById(R.id.sv_fixed_shift);
        fixedSignList = rootView.findViewById(R.id.ll_fixed_sign_list);
    }

    /**
     * 显示固定班次
     *
     * @param records 列表
     */
    private void showFixedShifts(List<SignFixedShiftBean> records) {
        // A null list leaves both views untouched.
        if (records != null) {
            fixedShiftScroll.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);

            // The layout provides fixed rows as children; rows 2 and 3 are hidden when exactly two
            // records arrive, and the loop below assumes a row exists for each record index.
            fixedSignList.getChildAt(2).setVisibility(records.size() == 2 ? View.GONE : View.VISIBLE);
            fixedSignList.getChildAt(3).setVisibility(records.size() == 2 ? View.GONE : View.VISIBLE);

            int size = records.size();
            int highlightIndex = 0;
            for (int i = 0; i < size; i++) {
                SignFixedShiftRow row = (SignFixedShiftRow) fixedSignList.getChildAt(i);
                row.setOnItemBtnClickListener(this);
                row.setData(records.get(i));
                // If several rows are highlighted the last one wins; with none, index 0 is used.
                if (records.get(i).isHighted()) {// 高亮
                    highlightIndex = i;
                }
            }

            // 滑动滚动视图，使当前签到节点的底部与可见区域底部对齐
            final int finalHighlightIndex = highlightIndex;
            // Posted so it runs after layout has measured the rows filled by setData. Example: row
            // bottom 900, scrollY 100, height 600 gives smoothScrollBy(0, 200); a negative
            // difference scrolls up.
            ESNBaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    View childAt = fixedSignList.getChildAt(finalHighlightIndex);
                    int bottom = childAt.getBottom();
                    int absoluteScrollY = fixedShiftScroll.getScrollY() + fixedShiftScroll.getHeight();
                    fixedShiftScroll.smoothScrollBy(0, bottom - absoluteScrollY);
                }
            });
        }
    }

    /**
     * 显示签到列表
     *
     * @param records 列表
     */
    private void showSignList(final List<SignListBean> records) {
        fixedShiftScroll.setVisibility(View.GONE);
        recordList.setVisibility(View.VISIBLE);

        // Lazy attachment means the list stays empty until the first records reply.
        if (recordList.getAdapter() == null) {
            recordList.setAdapter(signListAdapter);
        }

        // With rows already shown and a non-empty reply, the first incoming record is inserted at
        // position 0 for an animated update. After 200 ms the whole list is replaced so positions
        // match the server data. An empty reply, or the first load, goes straight to setRecords.
        if (signListAdapter.getRecords().size() > 0 && records.size() > 0) {
            recordList.smoothScrollToPosition(0);// 滚动到第一个位置
            signListAdapter.refreshFirstItem();
            signListAdapter.insertRecord(records.get(0), 0);
            // 有刷新错列问题，再次刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    signListAdapter.setRecords(records);
                }
            }, 200);
        } else {
            signListAdapter.setRecords(records);
        }
    }

    /**
     * 尝试自动签到，前提是未自动签到过
     */
    private void tryAutoSign() {
        // Requires the base view to allow auto-sign and no earlier auto-click. When the face
        // status is still unknown the click waits for checkFaceStatus. If sign data is not ready,
        // checkFaceStatus does nothing and the click never runs.
        if (view != null && view.isAutoSignEnabled() && !autoClicked) {
            if (canSignNow()) {
                createAutoClickRunnable().run();
            } else {
                checkFaceStatus(createAutoClickRunnable());
            }
        }
    }

    private Runnable createAutoClickRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // performClick goes through clickProxy and onClick to onSignClick, so the usual
                // readiness and submitting guards still apply; autoClicked is set only after that
                // call returns.
                signButton.performClick();
                autoClicked = true;
            }
        };
    }

    // ---------- 网络请求 ----------

    /**
     * 获取签到令牌
     */
    private void requestAuth() {
        // The WEB_LOGIN reply is handled in onResult2, which stores the token or finishes the
        // activity on failure.
        Map<String, String> body = new HashMap<>();
        body.put("memberId", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        body.put("qzId", String.valueOf(getQzId2()));
        SignAsync.send("POST", SignAsync.RequestInterface.INDEX, SignAsync.RequestMethod.WEB_LOGIN, null, body, this);
    }

    /**
     * 跳转到人脸注册界面
     */
    private void startFaceReg() {
        // Request code 100 routes the result to FaceResultHandler.handleRegisterResult, which
        // calls back onRegisterSuccess.
        if (hasActivity() && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), FaceRegGuideActivity.class);
            startActivityForResult(intent, 100);
            getActivity().overridePendingTransition(R.anim.ism_base_slide_right_in, R.anim.ism_base_slide_left_out);
        }
    }

    /**
     * 跳转到人脸识别验证界面
     */
    private void startFaceDetect(final int requestCode) {
        // requestCode is passed through to FaceDetectActivity so that onSuccess knows whether
        // to sign in or open outside sign.
        UserInfoApiManager.getYhtUserIdAndToken(false, new ResultCallback() {
            @Override
            public void onResult(int status, Object object) {
                // The object is cast to the user info type; a failed status or null info means
                // nothing is launched.
                handleUserInfo(status, (YhtUserInfo.DataBean) object);
            }

            public void handleUserInfo(int status, final YhtUserInfo.DataBean userInfo) {
                // Launches only when the status check passes, user info exists and the activity is
                // alive; otherwise the attempt ends silently and the user must tap again.
                if (ResultUtil.checkStatus(ESNBaseApplication.getContext(), status, true) &&
                        userInfo != null && hasActivity() && !getActivity().isFinishing()) {
                    Intent intent = new Intent(getContext(), FaceDetectActivity.class);
                    intent.putExtra("type", "login");
                    intent.putExtra("base_url", ESNUrlConstants.FACE_RECOG_BASE_URL);
                    intent.putExtra("userId", userInfo.getYht_userid());
                    intent.putExtra("tenantId", userInfo.getTenant_id());
                    intent.putExtra("sysId", "uspace");
                    intent.putExtra("group_id", PlatformConstants.companyId);
                    intent.putExtra("user_info", PlatformConstants.userInfoPrefName);
                    intent.putExtra("pub_key", ESNUrlConstants.PUBKEY);
                    startActivityForResult(intent, requestCode);
                    SignFragment.this.getActivity().overridePendingTransition(R.anim.ism_base_slide_right_in, R.anim.ism_base_slide_left_out);
                }
            }
        });
    }

    /**
     * 打开外勤记录界面 & 跳转外勤页面
     */
    private void openOutsideRecord() {
        // Request code 2 falls into the default branch of onActivityResult, so returning from this
        // page refreshes the records.
        openWebPage("外勤签到", CheckingHelpers.WebUrls.buildOutsideAttendanceUrl(token), 2);
    }

    /**
     * 打开外勤详情界面
     */
    private void openOutsideDetail(long signId) {
        // Request code 0 also falls into the default branch, refreshing records on return.
        openWebPage("外勤详情", CheckingHelpers.WebUrls.buildOutsideAttendanceDetailUrl(token, signId), 0);
    }

    private void openOutsideWeb(String signDate, long signTime, int signState) {
        // Opens the fill-in page for a missed punch with an empty title; the records are refreshed
        // when it closes.
        openWebPage("", CheckingHelpers.WebUrls.buildFillNoonAttendanceUrl(token, signDate, signTime, signState), 0);
    }

    /**
     * 检测摄像头权限
     */
    private boolean checkCameraPermission() {
        // Returns true only when the camera permission is granted or the API level is below 23.
        // Otherwise it either asks for the permission with request code 2 or shows the settings
        // dialog. Either way it returns false, so the caller stops and the user must start the
        // action again.
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        // 版本判断。当手机系统不低于 23 时，才有必要去判断权限是否获取
        if (sdkVersion >= Build.VERSION_CODES.M) {
            // 检查该权限是否已经获取
            int i = ContextCompat.checkSelfPermission(YouPuApplication.getContext(),
                    Manifest.permission.CAMERA);
            if (i == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {// 如果用户没授权
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA}, 2);
            } else {// 提示用户如何设置权限
                showPermissionDialog(R.string.permission_camera_alert, activity);
            }
            return false;
        }

        return true;
    }

    /**
     * 提示打开权限对话框
     *
     * @param message  描述
     * @param activity 上下文
     */
    private void showPermissionDialog(int message, Activity activity) {
        // The positive button dismisses and opens the app's permission settings; the negative
        // button only dismisses.
        DialogUtil.showCustomDialog(activity, null, getString(message), Gravity.CENTER, getString(R.string.go_to_start), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsCompat.gotoPermissionSetting(getContext());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, Boolean.FALSE);
    }

    /**
     * 签到
     */
    private void doSignIn() {
        // Precondition: workShift is non-null, because encryptSignPayload reads it; all callers
        // pass isSignReady first.
        if (!hasActivity()) return;

        // No fix means no request; submitting is cleared so the button is usable again, and
        // nothing is shown to the user.
        if (location == null) {
            setSubmitting(Boolean.FALSE);
            return;
        }

        try {
            // The ring pulse starts before sending; onResult2 cancels it when the ENCRYPT_SIGN_IN
            // reply arrives.
            initAnimations();
            Map<String, String> body = new HashMap<>();
            // The whole sign record travels as one encrypted form field, with the token sent as a
            // header.
            body.put("encryptedAttentance", encryptSignPayload());

            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("token", token);
            SignAsync.send("POST", SignAsync.RequestInterface.ATTENTANCE, SignAsync.RequestMethod.ENCRYPT_SIGN_IN,
                    requestHeaders, body, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean hasActivity() {
        return getActivity() != null;
    }

    /**
     * 构造签到参数
     *
     * @return 签到参数
     * @throws JSONException
     */
    private String encryptSignPayload() throws JSONException {
        // Coordinates are sent as strings, signTime as epoch milliseconds from this device, and
        // isRoot as 1 or 0. The JSON text is then AES-encoded through AESUtil.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("longitude", "" + location.getLongitude());
        jsonObject.put("latitude", "" + location.getLatitude());
        jsonObject.put("address", location.getAddress());
        jsonObject.put("wifiMac", DeviceInfoUtils.getWifiMacAddress(ESNBaseApplication.getContext()));
        jsonObject.put("wifiName", DeviceInfoUtils.getWifiName(ESNBaseApplication.getContext()));
        jsonObject.put("accountId", workShift.getAccountId());
        jsonObject.put("szId", workShift.getSzId());
        jsonObject.put("signTime", System.currentTimeMillis());
        jsonObject.put("imei", Util.getDeviceId(ESNBaseApplication.getContext()));
        jsonObject.put("deviceModel", android.os.Build.MODEL);
        jsonObject.put("deviceName", PhoneNameUtil.getZHName(android.os.Build.MANUFACTURER));
        jsonObject.put("isRoot", DeviceInfoUtils.isRoot() ? 1 : 0);
        return AESUtil.aesEncode("AES_KEY_PLACEHOLDER", jsonObject.toString());
    }

    /**
     * 打开网页
     *
     * @param title       标题
     * @param url         地址
     * @param requestCode 请求码
     */
    private void openWebPage(String title, String url, int requestCode) {
        // Each web page opens for a result, so onActivityResult can refresh state when it closes.
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
        intent.putExtra("nav_title", title);
        intent.putExtra("url", url);
        startActivityForResult(intent, requestCode);
    }

    // ---------- 签到操作 ----------

    private void initSignFeedback() {
        // Under face verification neither sound nor shake is set up, so shake-to-sign is
        // unavailable in that mode.
        if (workShift != null && workShift.isFaceDetect()) {
            return;
        }

        // 初始化签到声音
        if (signSound == null) {
            signSound = createSignSound();
            signSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // prepareAsync in createSignSound finishes later on its own; until this fires
                    // the sound is skipped.
                    soundPrepared = true;
                }
            });
        }

        // 初始化摇一摇功能
        if (shakeDetector == null) {
            shakeDetector = new ShakeDetector(getActivity());
        }
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                // Shakes are ignored while the sign sound is still playing, while hidden, or when
                // no player exists, which also spaces out repeated shakes.
                if (signSound == null || signSound.isPlaying() || isHidden()) {
                    return;
                }

                SignLogger.getInstance().getLogger().logInfo("sign", "摇一摇签到");
                shakeSign();
            }
        });
    }

    /**
     * 签到按钮点击
     */
    private void onSignClick() {
        // Ignored until the shift data is loaded, and while a request is in flight.
        if (!isSignReady() || submitting) return;

        // Runs at once when face verification is off or its state is already known; otherwise the
        // face status is queried first and the runnable runs from that callback.
        if (canSignNow()) {
            createSignRunnable().run();
        } else {
            checkFaceStatus(createSignRunnable());
        }
    }

    private Runnable createSignRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // submitting is set before the face check so a second tap cannot start a parallel
                // attempt.
                setSubmitting(Boolean.TRUE);
                // 处理人脸注册检测
                if (ensureFaceCheck(101)) {
                    setSubmitting(Boolean.FALSE);
                    return;
                }

                doSignIn();
            }
        };
    }

    /**
     * 摇一摇签到
     */
    private void shakeSign() {
        // No face checks are needed here because shake detection is only installed when face
        // verification is off.
        if (!isSignReady() || submitting) return;
        setSubmitting(Boolean.TRUE);
        // Sound and vibration play before the request, so the feedback does not wait for the
        // server reply.
        playSignFeedback();// 播放签到声音+震动
        doSignIn();
    }

    /**
     * 外勤签到
     */
    private void outsideSign() {
        // Only this path checks networkOk; outside sign opens a web page that needs a connection.
        if (!networkOk) {
            ToastUtil.showShortToast(getContext(), "网络连接失败，请检查您的网络连接或重试");
            return;
        }

        // Unlike onSignClick, this path does not check or set submitting.
        if (!isSignReady()) return;

        if (canSignNow()) {
            createOutsideSignRunnable().run();
        } else {
            checkFaceStatus(createOutsideSignRunnable());
        }
    }

    private Runnable createOutsideSignRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                // The camera permission is required before the face check and before the outside
                // page opens; a false result ends the attempt.
                if (checkCameraPermission()) {
                    // 处理人脸注册检测
                    if (ensureFaceCheck(102)) {
                        return;
                    }
                    openOutsideRecord();
                }
            }
        };
    }

    /**
     * Returns true when registration or verification was launched, and the caller must stop there.
     * Verification resumes through onSuccess with the same request code (101 sign-in, 102
     * outside sign). Registration only moves faceDetectState to 1, so the user has to start again.
     */
    private boolean ensureFaceCheck(int requestCode) {
        // Registration (state 0) is checked before verification (state 1). Any other state,
        // including -1, falls through to false and the caller goes on.
        if (needsFaceReg()) {
            startFaceReg();
        } else if (needsFaceDetect()) {
            startFaceDetect(requestCode);
        } else {
            return false;
        }

        return true;
    }

    /**
     * 设置签到中状态
     */
    private void setSubmitting(boolean submitting) {
        // The button is disabled while submitting and enabled again when it is cleared.
        this.submitting = submitting;
        setButtonEnabled(!submitting);
    }

    private void setButtonEnabled(boolean enable) {
        signButton.setEnabled(enable);
    }

    private boolean isSignReady() {
        // Both objects come from the shift reply; the sign paths, the face checks and canSignNow
        // all rely on this.
        return signWork != null && workShift != null;
    }

    /**
     * 播放声音和震动
     */
    private void playSignFeedback() {
        // Only the sound waits for preparation; vibration always fires.
        if (soundPrepared) {
            signSound.start();
        }
        Util.Vibrate(getActivity(), vibrateMs);    // 震动
    }

    private boolean needsFaceReg() {
        // State 0 is the server's "not registered" answer; it counts only when the shift requires
        // face detection.
        return isSignReady() && workShift.isFaceDetect() && faceDetectState == 0;
    }

    private boolean needsFaceDetect() {
        // State 1 means a registered face must be verified before signing.
        return isSignReady() && workShift.isFaceDetect() && faceDetectState == 1;
    }

    // ---------- 网络返回回调 ----------

    @Override
    public void onResult2(SignAsync.RequestMethod type, String jsonData) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Every sign reply, including a failure, re-enables the button and stops the pulse before
        // the body is parsed.
        if (SignAsync.RequestMethod.ENCRYPT_SIGN_IN == type) {
            setSubmitting(Boolean.FALSE);
            cancelAnimations();
        }

        try {
            JSONObject root = new JSONObject(jsonData);
            // A missing code defaults to 1 and takes the failure branch.
            int code = root.optInt("code", 1);

            if (code == 0) {
                switch (type) {
                    case WEB_LOGIN://获取令牌
                        token = root.getString("data");
                        // An empty token makes the screen unusable, so the activity is closed.
                        if (!TextUtils.isEmpty(token)) {
                            // The token is shared with the base view, then shift and records are
                            // requested in parallel, both using it.
                            view.setToken(token);
                            //请求班次信息
                            requestWorkShift(token);
                            requestRecords();
                        } else {
                            ToastUtils.showLong(activity, "授权失败");
                            activity.finish();
                        }
                        break;
                    case GET_WORK_SHIFT://班次信息
                        // The raw data string is kept for reminders, while the full JSON is parsed
                        // again off the main thread.
                        workShiftData = root.getString("data");
                        parseWorkShift(jsonData);
                        break;
                    case ENCRYPT_SIGN_IN://签到结果
                        SignLogger.getInstance().getLogger().logInfo("sign", "签到成功后震动");
                        // Success: vibrate, reload records so the new entry appears, and parse the
                        // result for the dialog.
                        Util.Vibrate(activity, 500L);
                        requestRecords();
                        parseSignResult(jsonData);
                        break;
                    case RECORDS://签到列表
                        parseRecords(jsonData);
                        break;
                    default:
                        break;
                }
            } else {
                // Code 400 shows the generic network message; other codes show the server's msg. A
                // failed token request also closes the activity.
                if (code == 400) {
                    ToastUtil.showShortToast(activity, "网络连接失败，请检查您的网络连接或重试");
                } else {
                    ToastUtil.showShortToast(activity, root.getString("msg"));
                }

                if (SignAsync.RequestMethod.WEB_LOGIN == type) {
                    activity.finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析班次数据
     *
     * @param json 数据
     */
    private void parseWorkShift(final String json) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Gson parsing runs on the shared pool. signWork and workShift are assigned from
                // that thread, and all view work is posted to the main handler.
                SignWorkResult result = GsonUtils.toObject(json, new TypeToken<SignWorkResult>() {
                }.getType());
                signWork = result.getData();

                // A null data block leaves the screen showing the locating text set in
                // requestWorkShift.
                if (signWork != null) {
                    workShift = signWork.getWorkShift();

                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (workShift == null) {// 如果未设置班次
                                signText.setText(R.string.app_sign_no_workshift);
                                locationText.setText(R.string.app_sign_no_workshift_alert);
                            } else {
                                timeText.setVisibility(View.VISIBLE);
                                // The footer is hidden when face detection is required.
                                signListAdapter.setShowFooter(!workShift.isFaceDetect());
                                view.setRemindIconVisible(signWork.getIsShowPrompt() == 1);// 是否显示左上角签到提醒icon
                                shiftText.setText(signWork.isWorkShift() ? signWork.getWorkShiftName() : "");
                                // Loads faceDetectState in advance so later taps usually pass
                                // canSignNow without a round trip.
                                checkFaceStatus(null);
                                SignPrefs.saveWorkDate(workShiftData);
                                loadRemind();
                                // checkWifi runs last; it always ends by starting location
                                // updates.
                                checkWifi();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 解析签到结果
     *
     * @param json 数据
     */
    private void parseSignResult(final String json) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Parsed off the main thread; only the needed fields are copied to finals for the
                // posted runnable.
                SignResult signResult = GsonUtils.toObject(json, new TypeToken<SignResult>() {
                }.getType());
                SignResult.Data data = signResult.getData();
                if (data != null) {
                    final int attendanceId = data.getAttendanceId();
                    final String message = data.getMessage();
                    final int score = data.getScore();
                    final String signTime = data.getSignTime();
                    final int state = data.getState();
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // State 1 (success) and 2 (repeat) show the score dialog; state 0
                            // shows the plain message with the sign time; any other state shows
                            // nothing.
                            if (state == 1 || state == 2) {// 成功或重复签到
                                showSignResult(state, attendanceId, message, score);
                            } else if (state == 0) {
                                showMessageDialog(signTime, message);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 解析签到列表数据
     *
     * @param json 数据
     */
    private void parseRecords(final String json) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Assumes a data block in the reply. A non-null attentanceList, even an empty one,
                // selects list mode; otherwise the first non-empty of the fixed list and the
                // two-punch list selects fixed-row mode.
                SignRecords signResult = GsonUtils.toObject(json, new TypeToken<SignRecords>() {
                }.getType());
                final SignRecords.Data data = signResult.getData();
                final List<SignListBean> attentanceList = data.getAttentanceList();
                final List<SignFixedShiftBean> fixedList = data.getFixAttentanceList();
                final List<SignFixedShiftBean> twoList = data.getTwoAttentanceList();
                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Stays 0 when no list supplies a time; the first list entry is taken as
                        // latest, the same one showSignList inserts at the top.
                        long lastedSignTime = 0;
                        if (attentanceList != null) {
                            if (attentanceList.size() > 0) {// 弹动刷新item
                                SignListBean signListBean = attentanceList.get(0);
                                lastedSignTime = signListBean.getSignTime();
                            }
                            showSignList(attentanceList);
                        } else if (fixedList != null && fixedList.size() > 0) {
                            lastedSignTime = findLatestSignTime(fixedList);
                            showFixedShifts(fixedList);
                        } else if (twoList != null && twoList.size() > 0) {
                            lastedSignTime = findLatestSignTime(twoList);
                            showFixedShifts(twoList);
                        }

                        cacheSignTime(lastedSignTime);
                    }
                });
            }
        });
    }

    /**
     * Returns the positive time of the last such entry in list order, not the largest. Example:
     * [900, 0, 1200, 0] gives 1200; [1200, 900] gives 900; no positive times gives 0.
     */
    private long findLatestSignTime(List<SignFixedShiftBean> beans) {
        long lastedSignTime = 0;
        for (SignFixedShiftBean info : beans) {
            if (info.getSignTime() > 0) {
                lastedSignTime = info.getSignTime();
            }
        }
        return lastedSignTime;
    }

    private void cacheSignTime(final long lastedSignTime) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The time is written only if reminder slot 0 or slot 1 is enabled; the preference
                // work runs on the pool thread.
                if (SignPrefs.isRemindEnabled(0) || SignPrefs.isRemindEnabled(1)) {
                    SignPrefs.saveTodaySignTime(lastedSignTime);
                }
            }
        });
    }

    /**
     * 加载提醒列表
     */
    private void loadRemindList() {
        SignRemindRepository.getInstance().getSignRemindTime(token, new ResultCallback() {
            @Override
            public void onResult(int requestCode, Object object) {
                handleRemindList(requestCode, (List<SignRemindBean>) object);
            }

            public void handleRemindList(int requestCode, List<SignRemindBean> data) {
                // isAdded stops the save after the fragment has been removed; each server reminder
                // is stored together with the saved shift data.
                if (ResultUtil.checkStatus(getContext(), requestCode) && data != null && isAdded()) {
                    for (SignRemindBean bean : data) {
                        saveRemind(bean, workShiftData);
                    }
                }
            }
        });
    }

    /**
     * 请求班次
     *
     * @param token 令牌
     */
    private void requestWorkShift(String token) {
        // Shown until a fix is matched or the shift reply reports no shift.
        locationText.setText("定位中...");
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // A lastUpdateTime of "0" is sent on every call.
        params.put("lastUpdateTime", "0");
        SignAsync.send("GET", SignAsync.RequestInterface.SIGN_CONFIG, SignAsync.RequestMethod.GET_WORK_SHIFT,
                params, null, this);
    }

    /**
     * 检测人脸状态
     */
    private void checkFaceStatus(final Runnable next) {
        // Queries only when sign data is ready and face detection is on; in any other case next is
        // never run. Callers therefore try canSignNow first, which covers the face-off case.
        if (isSignReady() && workShift.isFaceDetect()) {
            SignRemindRepository.getInstance().queryFaceStatus("uspace", new ICallback() {
                @Override
                public void onResult(Object object) {
                    handleFaceStatus((Integer) object);
                }

                public void handleFaceStatus(Integer data) {
                    // The Integer is stored before next runs, so next sees the new state through
                    // needsFaceReg and needsFaceDetect.
                    faceDetectState = data;
                    if (next != null) next.run();
                }
            });
        }
    }

    private boolean canSignNow() {
        // True when ready and either face detection is off or a status other than -1 has been
        // loaded.
        return isSignReady() && (!workShift.isFaceDetect() || (faceDetectState != -1));
    }

    /**
     * 请求签到列表
     */
    private void requestRecords() {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // The current device time, to the second, selects which day's records the server returns.
        params.put("signTime", DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss"));
        SignAsync.send("GET", SignAsync.RequestInterface.ATTENTANCE, SignAsync.RequestMethod.RECORDS, params, null, this);
    }

    /**
     * 检测wifi
     */
    private void checkWifi() {
        if (workShift == null || getActivity() == null) {
            return;
        }

        List<SignWorkWifi> wifis = workShift.getWorkWifis();
        String wifiMacAddress = DeviceInfoUtils.getWifiMacAddress(getActivity());
        // The device-side MAC string is lowercased and its first 14 characters are used as a
        // prefix. Example: "aa:bb:cc:dd:ee:ff" gives "aa:bb:cc:dd:ee", which matches a configured
        // "AA:BB:CC:DD:EE:01" after lowercasing.
        if (wifis != null && !StringUtil.isEmptyOrNull(wifiMacAddress) && wifiMacAddress.length() >= 13) {
            for (SignWorkWifi wifi : wifis) {
                String wifiMac = wifi.getWifiMac();
                if (!StringUtil.isEmptyOrNull(wifiMac) && wifiMac.toLowerCase().startsWith(wifiMacAddress.toLowerCase().substring(0, 14))) {
                    // 显示签到界面
                    signButton.setBackgroundResource(R.drawable.selector_app_sign);
                    setButtonEnabled(Boolean.TRUE);
                    signText.setText(R.string.app_sign_in);
                    signText.setVisibility(View.VISIBLE);
                    // Uses the Wi-Fi icon and the configured short name so the user sees which
                    // network matched.
                    locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_sign_location_wifi, 0, 0, 0);
                    locationText.setCompoundDrawablePadding(FragmentUtil.getResources(this).getDimensionPixelOffset(R.dimen.padding_5));
                    locationText.setText("考勤地点:" + wifi.getWifiAbbreviation());

                    // 已经匹配上WiFi了，后面的位置匹配则无意义
                    wifiMatched = Boolean.TRUE;
                    // 尝试自动签到
                    tryAutoSign();
                    initSignFeedback();
                    // Only the first matching network is used.
                    break;
                }
            }
        }

        // 开启位置定位
        startLocating();
    }

    /**
     * 开始位置定位
     */
    void startLocating() {
        // Nothing is located before a shift is known; calls from resume or reconnect before the
        // reply are no-ops.
        if (workShift == null) return;

        // A helper released by onAppBack or destroyed is replaced, while a paused one is reused.
        // startLocation runs on every call, so resume and reconnect restart updates.
        if (locationHelper == null || !locationHelper.isInitialized()) {
            locationHelper = new AmapLocationHelper();
            locationHelper.init(getContext(), locationOption, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (getActivity() == null) return;
                    if (getActivity() instanceof MFragmentActivity2) {
                        ((MFragmentActivity2) getActivity()).dismissProgressDialog();
                    }
                    // The latest fix replaces the old one on each callback and is the one sent by
                    // doSignIn.
                    location = aMapLocation;

                    if (!wifiMatched) {
                        // 检验本地地址
                        checkAddress(location);
                    }
                }
            });
        }

        if (locationHelper != null) {
            locationHelper.startLocation();
        }
    }

    /**
     * 创建定位配置对象
     */
    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // High-accuracy mode with caching off gives fresh fixes every interval rather than a
        // cached position.
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setInterval(intervalMs);  // 设置定位间隔,单位毫秒
        option.setLocationCacheEnable(false);  // 关闭定位缓存
        return option;
    }

    /**
     * 检验定位地点
     *
     * @param location 位置信息
     */
    private void checkAddress(AMapLocation location) {
        SignWorkAddress workAddress = null;
        // Reassigned from the shift on every fix.
        workAddresses = (ArrayList<SignWorkAddress>) workShift.getWorkAddress();
        for (SignWorkAddress index : workAddresses) {
            double signLng = index.getLongitude();
            double signLat = index.getLatitude();
            int signRange = index.getAddressRange();// 签到范围
            LatLng target = new LatLng(signLat, signLng);
            LatLng current = new LatLng(location.getLatitude(), location.getLongitude());
            // AMapUtils returns metres as a float; the int cast truncates, e.g. 200.9 becomes 200
            // and passes a 200 m range.
            int calculateLineDistance = (int) AMapUtils.calculateLineDistance(target, current);
            // The first address in range wins, so the order of configured addresses decides which
            // name is shown.
            if (calculateLineDistance <= signRange) {
                workAddress = index;
                break;
            }
        }

        if (workAddress != null) {
            // In range: set up sound and shake, enable the button, and try auto-sign.
            initSignFeedback();
            // 显示签到界面
            signButton.setBackgroundResource(R.drawable.selector_app_sign);
            setButtonEnabled(Boolean.TRUE);
            signText.setText(R.string.app_sign_in);
            signText.setVisibility(View.VISIBLE);
            locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_sign_location, 0, 0, 0);
            locationText.setCompoundDrawablePadding(FragmentUtil.getResources(this).getDimensionPixelOffset(R.dimen.padding_5));
            locationText.setText("考勤地点:" + workAddress.getName());

            tryAutoSign();
        } else {
            // 显示外勤界面
            signButton.setBackgroundResource(R.drawable.shape_app_sign_bt_outside);
            // Out of range: the button is disabled and the text becomes the clickable
            // outside-location link.
            setButtonEnabled(Boolean.FALSE);
            signText.setVisibility(View.GONE);
            showOutsideLocation();
        }
    }

    /**
     * 显示外勤位置
     */
    private void showOutsideLocation() {
        // The span is built once and only styles the label; taps are handled by the TextView's
        // click listener via clickProxy.
        if (locationSpan == null) {
            // 初始化定位链接
            locationSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 定位重新定位事件交给TextView控制，此处不处理
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in a fixed light blue without underline.
                    ds.setColor(Color.rgb(55, 183, 253));
                    ds.setUnderlineText(Boolean.FALSE);
                }
            };
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(FragmentUtil.getString(this, R.string.app_sign_location_outside));
        sb.append("  ");
        // locateNext picks the label: relocate while true, the error text with a question mark
        // while false.
        SpannableString ss = new SpannableString(locateNext ? FragmentUtil.getString(this, R.string.app_sign_location_again) : FragmentUtil.getString(this, R.string.app_sign_location_error) + "?");
        ss.setSpan(locationSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);
        locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        locationText.setText(sb);
        // Makes the whole text clickable, routing taps to the location branch of onClick.
        locationText.setOnClickListener(clickProxy);
    }

    /**
     * 加载提醒
     */
    private void loadRemind() {
        if (workShift == null) return;
        // With no pending switch stored, only the server reminders are loaded.
        if (!SignPrefs.hasNotificationSwitch()) {
            loadRemindList();
        } else {
            // Pushes a reminder 600000 ms (10 min) before the shift start, formatted as HH:mm;
            // e.g. a start that formats as 09:00 becomes 08:50.
            final long remindMs = workShift.getStartWorkAttendanceMs() - 600000;
            final String remindTime = new SimpleDateFormat("HH:mm", Locale.CHINA).format(remindMs);
            SignRemindRepository.getInstance().setSignRemindTime(token, 0, SignPrefs.isNotificationEnabled() ? 1 : 0, remindTime, new ResultCallback() {

                @Override
                public void onResult(int requestCode, Object object) {
                    handleRemindResult(requestCode, (SignRemindBean) object);
                }

                public void handleRemindResult(int requestCode, SignRemindBean data) {
                    // Only after the server accepts the reminder is the list reloaded and the
                    // pending switch cleared, so a failed call is retried on the next shift load.
                    if (ResultUtil.checkStatus(getContext(), requestCode) && data != null) {
                        loadRemindList();
                        SignPrefs.clearNotificationSwitch();
                    }
                }
            });
        }
    }

    /**
     * 显示签到结果
     *
     * @param state       状态
     * @param attendanceId 签到ID
     * @param message     信息
     * @param score       分数
     */
    @SuppressWarnings("All")
    private void showSignResult(int state, final int attendanceId, final String message, int score) {
        // The dialog style follows the sign state (1 or 2), and the message comes from the server.
        if (getActivity() != null) {
            IntegralDialog dialog = new IntegralDialog.Builder(getActivity())
                    .setStyle(state)
                    .setMessage(message)
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setShareButton("分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                ToastUtil.showShortToast(getActivity(), "分享");
                                // Share data uses the server message as content, a fixed title and
                                // image, and a share page URL keyed by attendanceId.
                                ShareData shareData = buildShareData();
                                SharePopupWindow popupWindow = new SharePopupWindow(getActivity(), getActivity(), shareData);
                                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setWindowAlpha(1f);
                                    }
                                });
                                // The window is dimmed to 40% while the share popup is open and
                                // restored to full opacity in its dismiss listener.
                                setWindowAlpha(0.4f);
                                popupWindow.showAtLocation(signButton, Gravity.BOTTOM, 0, 0);
                                dialog.dismiss();
                            }
                        }

                        @NonNull
                        private ShareData buildShareData() {
                            ShareData shareData = new ShareData();
                            String title = FragmentUtil.getString(SignFragment.this, R.string.app_sign_share_content);
                            shareData.setContent(message);
                            shareData.setTitle(title);
                            shareData.setImgUrl("http://static.example/app/logo/b63bc9acf889f3dca1c26dc92c335e1c");
                            //分享签到的web地址 + attendanceId
                            shareData.setUrl(AttendanceUrls.Pages.shareUrl + "?id=" + attendanceId);
                            return shareData;
                        }
                    })
                    .create();
            // Touches outside do not close the dialog; one of its buttons must be used.
            dialog.setCanceledOnTouchOutside(Boolean.FALSE);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * 显示签到结果
     *
     * @param signDate 签到时间
     * @param message  信息
     */
    private void showMessageDialog(final String signDate, final String message) {
        Activity activity = getActivity();
        if (activity == null) return;

        // 消息弹窗
        SignSucceedDialog dialog = new SignSucceedDialog.Builder(getActivity())
                .setMessage(message)
                .setTime(signDate)
                .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 我知道了
                        dialog.cancel();
                    }
                })
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        // The dialog is shown only if the activity is not finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 监听时间
     */
    private void startClock() {
        // A new Timer is made per call. The first run has delay 0, so the time shows at once, then
        // every 60000 ms.
        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity != null) {
                    // TimerTask runs on the timer's own thread, so the text update is moved to the
                    // UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(DateUtil.getTimeFormat5(System.currentTimeMillis()));
                        }
                    });
                }
            }
        }, 0, 1000 * 60);// 每分钟更新一次
    }

    private void stopClock() {
        // A cancelled Timer cannot be reused, so the field is cleared and startClock creates a new
        // one.
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeWork();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseWork();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees locator, sound and clock, then stops network callbacks registered in onCreateView.
        releaseAll();

        YYIMNetManager.getInstance().unregisterHandlerAndStop(this);
    }

    // ---------- 收到全局事件 ----------

    // 回到前台
    public void onAppFront() {
        MLog.i("lwf", "onAppFront");
        // A null helper means onAppBack released it; this only shows the locating state, and
        // startLocating builds a new helper later.
        if (locationHelper == null) {
            // 显示定位中
            showLocatingState();
        }
    }

    // 退出后台
    public void onAppBack() {
        MLog.i("lwf", "onAppBack");
        // Dropping the fix means no stale position can be sent, as doSignIn needs a new one.
        location = null;
        releaseLocator();
    }

    /**
     * 显示定位中状态
     */
    private void showLocatingState() {
        // Same disabled look as the out-of-range state, with a locating label.
        signButton.setBackgroundResource(R.drawable.shape_app_sign_bt_outside);
        setButtonEnabled(Boolean.FALSE);
        signText.setText(R.string.app_sign_locating);
    }

    // ---------- 生命周期 ----------

    /**
     * 恢复
     */
    private void onResumeWork() {
        startClock();// 开启时钟
        startLocating();// 开启位置定位
        // Shake registers only if a detector was already created by a Wi-Fi or address match.
        startShake();// 开启摇一摇签到
    }

    /**
     * 暂停
     */
    private void onPauseWork() {
        stopClock();// 停止时钟
        pauseLocator();// 停止位置服务
        stopShake();// 停止摇一摇签到
        // cancelAnimations runs 500 ms later on the main handler, so the pulse may still be
        // visible briefly.
        cancelAnimations();
    }

    /**
     * 释放
     */
    private void releaseAll() {
        releaseLocator();// 释放定位服务
        releaseSound();// 释放声音
        stopClock();
    }

    private void releaseLocator() {
        if (locationHelper != null) {
            // Destroyed rather than stopped; startLocating must build and initialise a new helper.
            locationHelper.destroy();
            locationHelper = null;
        }
    }

    private void releaseSound() {
        if (signSound != null) {
            signSound.release();
            signSound = null;
        }
    }

    // ---------- 外部交互 ----------

    @Override
    public void onOutsideClick(int position, View view, SignListBean signRecord) {
        // Opens the detail page with request code 0, so records reload when it closes.
        openOutsideDetail(signRecord.getAttendanceId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the location helper: show progress, redraw the link, and request a new fix.
        if (requestCode == 1) {// 定位辅助界面
            if (getActivity() != null && getActivity() instanceof MFragmentActivity2) {
                ((MFragmentActivity2) getActivity()).showProgressDialog(R.string.app_sign_locating);
            }
            showOutsideLocation();

            if (locationHelper != null) {
                locationHelper.startLocation();
            }
        } else if (requestCode == 100) {
            // Register and verify results go to FaceResultHandler, which reports back through
            // onRegisterSuccess or onSuccess.
            FaceResultHandler faceResultHandler = new FaceResultHandler(getContext(), this);
            faceResultHandler.handleRegisterResult(resultCode, data);
        } else if (requestCode == 101 || requestCode == 102) {
            FaceResultHandler faceResultHandler = new FaceResultHandler(getContext(), this);
            faceResultHandler.handleVerifyResult(requestCode, resultCode, data);
        } else {
            // 刷新外勤签到状态
            requestRecords();
        }
    }

    public void setWindowAlpha(float f) {
        Activity activity = getActivity();
        if (activity == null) return;

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha ranges from 0.0, fully transparent, to 1.0, opaque.
        lp.alpha = f; //0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    // ---------- HELPER ----------

    public void pauseLocator() {
        if (locationHelper != null) {
            // Stops updates but keeps the helper, so startLocating can reuse it while it stays
            // initialised.
            locationHelper.stopLocation();
        }
    }

    public void startShake() {
        if (shakeDetector != null) {
            // No-op until initSignFeedback has created the detector.
            shakeDetector.register();
        }
    }

    public void stopShake() {
        if (shakeDetector != null) {
            shakeDetector.unregister();
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        innerRingAnim = new AnimationSet(true);
        // Both rings scale from the centre (inner to 1.2, outer to 1.4) while fading from 1 to 0
        // over 1000 ms. Animation.INFINITE repeats until cancelled.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.RESTART);
        innerRingAnim.addAnimation(scaleAnimation);
        innerRingAnim.addAnimation(alphaAnimation);

        outerRingAnim = new AnimationSet(true);
        ScaleAnimation outerScaleAnimation = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outerScaleAnimation.setRepeatCount(Animation.INFINITE);
        outerScaleAnimation.setDuration(1000);
        outerScaleAnimation.setRepeatMode(Animation.RESTART);
        final AlphaAnimation outerAlphaAnimation = new AlphaAnimation(1f, 0);
        outerAlphaAnimation.setRepeatCount(Animation.INFINITE);
        outerAlphaAnimation.setDuration(1000);
        outerAlphaAnimation.setRepeatMode(Animation.RESTART);
        outerRingAnim.addAnimation(outerScaleAnimation);
        outerRingAnim.addAnimation(outerAlphaAnimation);

        insideRingView.startAnimation(innerRingAnim);
        // The outer ring starts when the inner one starts, so both pulse in step; the null check
        // covers a cancel that has already cleared the field.
        innerRingAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (outerRingAnim != null) {
                    outsideRingView.startAnimation(outerRingAnim);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 停止动画
     */
    private void cancelAnimations() {
        // After 500 ms, every child animation and both sets are cancelled and the fields are
        // cleared, so initAnimations builds fresh sets next time.
        ESNBaseApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (innerRingAnim != null) {
                    List<Animation> animations = innerRingAnim.getAnimations();
                    for (Animation anim : animations) {
                        if (anim != null) {
                            anim.cancel();
                        }
                    }
                    innerRingAnim.cancel();
                }

                if (outerRingAnim != null) {
                    List<Animation> animations = outerRingAnim.getAnimations();
                    for (Animation anim : animations) {
                        if (anim != null) {
                            anim.cancel();
                        }
                    }
                    outerRingAnim.cancel();
                }

                innerRingAnim = null;
                outerRingAnim = null;
            }
        }, 500);
    }

    @Override
    public void onConnect(YMNetworkUtil.NetType netType) {
        // Any type other than NONE restarts locating and shake and allows outside sign again.
        if (YMNetworkUtil.NetType.NONE != netType) {
            startLocating();
            startShake();
            networkOk = true;
        }
    }

    @Override
    public void onDisConnect() {
        // The fix is cleared so doSignIn cannot send a position taken before the disconnect.
        location = null;
        pauseLocator();// 停止位置服务
        stopShake();// 停止摇一摇签到
        networkOk = false;
    }

    @Override
    public void onOutChecking(SignFixedShiftBean item) {
        // The fixed-row outside button opens the detail page for that row's sign id.
        openOutsideDetail(item.getSigninId());
    }

    @Override
    public void onAddChecking(SignFixedShiftBean item) {
        // Passes the row's mark time, sign time and state to the fill-in page; records refresh
        // when it closes.
        openOutsideWeb(item.getMarkTime(), item.getSignTime(), item.getSignState());
    }

    @Override
    public void onRegisterSuccess() {
        // Registration only marks the face as registered; the user must tap again, and that tap
        // goes to verification.
        faceDetectState = 1;
    }

    @Override
    public void onSuccess(int requestCode) {
        // 101 signs directly without setting submitting again; any other code, meaning 102, opens
        // the outside page.
        if (requestCode == 101) {
            doSignIn();
        } else {
            openOutsideRecord();
        }
    }

    /**
     * 创建签到声
     *
     * @return 签到声
     */
    public MediaPlayer createSignSound() {
        MediaPlayer mediaPlayer = null;
        try {
            // The sound is loaded from a raw resource URI within this package, and prepareAsync
            // lets onPrepared mark it ready later.
            Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/2131165190");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            // On failure the stack trace is printed and the player is returned as it stands, so
            // soundPrepared may never become true.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaPlayer;
    }

}
