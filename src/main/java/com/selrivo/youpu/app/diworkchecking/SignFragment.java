/*
 * Runs the attendance sign-in screen. It loads the shift configuration and today's records over
 * HTTP, then checks the device against configured Wi-Fi MAC prefixes or circular work areas, and
 * enables a sign button that can be tapped or triggered by shaking. Signing sends an AES-encrypted
 * JSON payload. Every HTTP reply arrives in onSignResult and is dispatched by request method;
 * parsing runs on a shared thread pool and UI changes are posted back to the main handler. The
 * fields signWork and workShift are filled only after the configuration reply, and every sign path
 * checks them first. The signEnabled flag and the button's enabled state keep sign attempts one at
 * a time. Lifecycle and visibility callbacks start and stop the minute clock, location updates and
 * shake listening together.
 */
package com.selrivo.youpu.app.diworkchecking;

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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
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

import com.location.helper.amap.AmapLocationHelper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.checking.bean.SignFixedShiftBean;
import com.selrivo.youpu.app.checking.custom.view.IntegralDialog;
import com.selrivo.youpu.view.SharePopupWindow;
import com.selrivo.youpu.app.checking.util.ShakeDetector;
import com.selrivo.youpu.app.checking.widget.SignFixedShiftRow;
import com.selrivo.youpu.app.checking3.FaceRegGuideActivity;
import com.selrivo.youpu.app.checking3.SignLocationHelperActivity;
import com.selrivo.youpu.app.checking3.signdialog.SignSucceedDialog;
import com.selrivo.youpu.app.diworkchecking.adapter.SignRecordAdapter;
import com.selrivo.youpu.app.diworkchecking.bean.SignListBean;
import com.selrivo.youpu.app.diworkchecking.bean.SignRecords;
import com.selrivo.youpu.app.diworkchecking.bean.SignResult;
import com.selrivo.youpu.app.diworkchecking.http.SignAsync;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.constant.PlatformConstants;
import com.selrivo.youpu.view.SupportRecyclerView;
import com.selrivo.youpu.vo.SignWork;
import com.selrivo.youpu.vo.SignWorkAddress;
import com.selrivo.youpu.vo.SignWorkDate;
import com.selrivo.youpu.vo.SignWorkResult;
import com.selrivo.youpu.vo.SignWorkShift;
import com.selrivo.youpu.vo.SignWorkWifi;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.SettingsCompat;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.AESUtil;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.DialogUtil;
import com.galnovex.chaoke.base.esn.util.FragmentUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.PhoneNameUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.YhtUserInfo;
import com.galnovex.chaoke.base.esn.vo.h5.ShareData;
import com.galnovex.sns.im.util.net.INetworkListener;
import com.galnovex.sns.im.util.net.YMNetworkUtil;
import com.galnovex.sns.im.util.net.YYIMNetManager;
import com.lorrivo.facelogin.FaceDetectActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for fixed-shift row buttons, record item taps, SignAsync
 * replies and connectivity changes, so all of these callbacks share the fields below.
 */
public class SignFragment extends SignBaseFragment implements SignFixedShiftRow.OnItemBtnClickListener, SignRecordAdapter.OnItemChildClickListener, SignAsync.SignResultListener, INetworkListener {

    /**
     * Created lazily by startShakeListener after a Wi-Fi or work-area match; until then it is
     * null, so startMotionListener and stopMotionListener do nothing.
     */
    private ShakeDetector motionHelper; // 摇一摇
    /**
     * Replaced by each startLocating call, which builds a new helper with its own listener; it
     * stays null until the shift configuration has arrived and checkWifiMatch has run.
     */
    private AmapLocationHelper locationHelper;
    /**
     * Built once in onCreateView, before any configuration reply can reach startLocating, so the
     * helper's init always receives this option.
     */
    private AMapLocationClientOption locationOption;
    /**
     * Latest position from the location listener. doSign refuses to submit while it is null, and
     * onDisConnect clears it so a position taken before the network dropped is not sent.
     */
    private AMapLocation lastLocation;

    private View rootView;

    /**
     * Both ring views pulse while a sign request is in flight; see initAnimations and
     * cancelAnimations.
     */
    private View insideRingView;
    private View outsideRingView;

    /**
     * Rebuilt on every doSign by initAnimations and set back to null by cancelAnimations, so each
     * sign attempt starts from fresh animation objects.
     */
    private AnimationSet innerRingAnimSet;
    private AnimationSet outerRingAnimSet;

    /**
     * Created on the first showLocationOutside call and reused afterwards; its onClick is empty
     * because the TextView's own click listener handles taps. The span only styles the text.
     */
    private ClickableSpan clickSpan;
    /**
     * Vibration length in milliseconds for shake-triggered feedback. A successful sign reply
     * vibrates separately for a fixed 500 ms.
     */
    private static int vibrateDuration = 500;

    private SupportRecyclerView signList;
    private SignRecordAdapter signAdapter;

    private ScrollView fixedShiftScroll; // 定时班次
    private LinearLayout fixedSignList;

    private TextView timeText;
    private TextView weekText;
    private TextView dateText;
    private TextView qzText;
    private TextView shiftText;// 考勤班次
    private RelativeLayout signLayout;
    private TextView signText;// 签到按钮
    private TextView locationText;

    private SignWorkShift workShift;
    private SignWork signWork;
    private List<SignWorkDate> workDates;
    private String workShiftData;
    private ArrayList<SignWorkAddress> workAddresses;

    private MediaPlayer mediaPlayer;
    /**
     * Set by the MediaPlayer's prepared callback; playSignFeedback skips the sound until
     * asynchronous preparation has finished.
     */
    private boolean soundReady;
    /**
     * Fires once a minute to refresh timeText. startClock cancels and recreates it on each resume
     * or show.
     */
    private Timer clockTimer;
    /**
     * Makes the host's quick-sign request fire at most once per fragment instance, even though
     * autoSignIn is reached from both the Wi-Fi path and the work-area path, and every location
     * fix can call it again.
     */
    private boolean autoSignDone;

    /**
     * Once true, location fixes no longer run checkAddressRange. A later fix outside every circle
     * therefore cannot switch the button back to the outside style.
     */
    private boolean wifiMatched;  //  简单记录是否已经通过wifi匹配

    private final int primaryType = 1;
    private final int secondaryType = 2;

    /**
     * Update interval handed to the location option: 5 × 1000 = 5000 ms between fixes.
     */
    private final int locationIntervalMs = 5 * 1000; // 5秒

    /**
     * Base of the link shared after a successful sign; the share handler appends ?id= and the
     * attendance id.
     */
    private final String shareUrl = ESNConstants.URL_DIWORK_H5_SIGN + "index.html#share";
    /**
     * Key passed to AESUtil.aesEncode when doSign encrypts the sign payload.
     */
    private final String aesKey = "AES_KEY_16_CHARS";
    private final String shareImgUrl = "http://static.example/app/logo/b63bc9acf889f3dca1c26dc92c335e1c";
    /**
     * Chooses what a tap on the outside-range text does. When true the tap relocates; when false
     * it opens the location helper screen. The tap handler flips it afterwards, so the two actions
     * alternate.
     */
    private boolean locationRetry = true; // 是否还可重定位

    /**
     * Cleared when trySign starts an attempt. It is set again on each way out: no location yet,
     * handoff to a face flow, error reply, unparsable reply, or dismissal of a result dialog.
     * trySign ignores calls while it is false.
     */
    private boolean signEnabled = true; // 签到点击有效的

    /**
     * ************************************************************************************************
     * <p>
     * Lifecycle
     **/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If the fragment already has a view, the cached root is returned. Inflation, both HTTP
        // requests and the net-manager registration therefore happen once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_app_sign, container, false);

        // Views must be bound before requestWorkShift, because it writes to locationText straight
        // away.
        initViews();
        requestWorkShift();
        requestRecords();
        locationOption = createLocationOption();
        // Subscribes to onConnect and onDisConnect; onDestroy undoes this.
        YYIMNetManager.getInstance().registerHandlerAndRun(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity exists at this point; onHiddenChanged sets the title again each time the
        // fragment is shown.
        updateTitle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the title is restored and the clock, location and shake listening
        // restart. When hidden they stop, and stopTasks also cancels any running pulse.
        if (!hidden) {
            updateTitle();
            startTasks();
        } else {
            stopTasks();
        }
    }

    private void updateTitle() {
        if (host != null) {
            host.getNavBar().setTitle(R.string.app_sign);
        }
    }

    public void initViews() {

        FragmentActivity activity = getActivity();
        // Views are bound only when an activity is attached. The lookups below fill the fields
        // that later callbacks update.
        if (activity != null) {

            insideRingView = rootView.findViewById(R.id.insideRing);
            outsideRingView = rootView.findViewById(R.id.outsideRing);

            weekText = (TextView) rootView.findViewById(R.id.tv_week);
            dateText = (TextView) rootView.findViewById(R.id.tv_date);
            qzText = (TextView) rootView.findViewById(R.id.tv_showQz);
            shiftText = (TextView) rootView.findViewById(R.id.tv_shift);

            signLayout = (RelativeLayout) rootView.findViewById(R.id.parent);
            // Starts disabled; only a Wi-Fi match or a position inside a work-area circle enables
            // it.
            signLayout.setEnabled(false);
            signLayout.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    // A tap signs with shakePlayed false, so no sound or vibration plays before
                    // the request.
                    trySign(false);
                }
            });

            signText = (TextView) rootView.findViewById(R.id.tv_sign);
            timeText = (TextView) rootView.findViewById(R.id.tv_time);
            locationText = (TextView) rootView.findViewById(R.id.tv_location);

            // 外勤签到
            View tvLocationOutsideSign = rootView.findViewById(R.id.tv_sign_outside);
            // The outside-sign entry needs camera permission and may go through face registration
            // or face detection before it dispatches action 2 to the host.
            tvLocationOutsideSign.setOnClickListener(new AntiFastClickListener() {
                @Override
                protected void onValidClick(View v) {
                    onOutsideSignClick();
                }
            });

            // Company name, date and weekday are filled once here; only timeText is refreshed by
            // the clock.
            qzText.setText(UserInfoManager.getInstance().getQzName());
            dateText.setText(DateUtil.getTimeMMdd(System.currentTimeMillis()));
            weekText.setText(DateUtil.getWeekDayOfDate(new Date()));

            initSignList(activity);
            initShiftViews();
        }

    }

    private void initShiftViews() {

        fixedShiftScroll = (ScrollView) rootView.findViewById(R.id.sv_fixed_shift); // 定时班次
        fixedSignList = (LinearLayout) rootView.findViewById(R.id.ll_fixed_sign_list);
    }

    private void initSignList(Activity activity) {
        // 签到列表
        signList = (SupportRecyclerView) rootView.findViewById(R.id.rv_signList);
        // Records are shown top to bottom, with the newest entry at index 0, as handleRecords and
        // showSignRecords expect.
        signList.setLayoutManager(new LinearLayoutManager(activity));
        // 设置默认item动画
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // One-second add and remove animations make the new top record visible when
        // showSignRecords inserts it before replacing the list.
        itemAnimator.setAddDuration(1000L);
        itemAnimator.setRemoveDuration(1000L);
        signList.setItemAnimator(itemAnimator);

        // signList adapter
        signAdapter = new SignRecordAdapter(activity);
        // The adapter is created here but attached to the RecyclerView only when records are first
        // shown in showSignRecords.
        signAdapter.setChildClickListener(this);  // item 点击监听
    }

    private void showFixedShifts(List<SignFixedShiftBean> fixedShifts) {
        // The fixed-shift panel reuses the existing SignFixedShiftRow children of fixedSignList by
        // index: entry i fills child i. The panel replaces the normal record list on screen.
        if (fixedShifts != null) {
            fixedShiftScroll.setVisibility(View.VISIBLE);
            signList.setVisibility(View.GONE);

            //是否显示最后两行
            fixedSignList.getChildAt(2).setVisibility(fixedShifts.size() == 2 ? View.GONE : View.VISIBLE);
            fixedSignList.getChildAt(3).setVisibility(fixedShifts.size() == 2 ? View.GONE : View.VISIBLE);

            // 显示考勤记录
            int highted = 0;
            // highted ends as the index of the last highlighted shift, or 0 if none is
            // highlighted. For example, the flags false, true, true, false give 2.
            for (int i = 0; i < fixedShifts.size(); i++) {
                SignFixedShiftRow shiftRow = (SignFixedShiftRow) fixedSignList.getChildAt(i);
                shiftRow.setOnItemBtnClickListener(this);
                shiftRow.setData(fixedShifts.get(i));

                highted = fixedShifts.get(i).isHighted() ? i : highted;
            }

            final int position = highted;
            // Posted so the scroll runs after the rows have been laid out with their new data; the
            // offsets read below come from that layout.
            ESNBaseApplication.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // 滚动到高亮的班次行
                    View selectedView = fixedSignList.getChildAt(position);
                    // The scroll delta is the row's bottom minus the visible bottom. With a bottom
                    // of 900, scrollY 0 and a height of 600, the view scrolls down 300 so the
                    // highlighted row's bottom lines up with the viewport's bottom; a negative
                    // delta scrolls up.
                    int view_top = selectedView.getBottom();
                    int scroll_bottom = fixedShiftScroll.getScrollY() + fixedShiftScroll.getHeight();
                    fixedShiftScroll.smoothScrollBy(0, view_top - scroll_bottom);
                }
            });
        }
    }

    private void showSignRecords(final List<SignListBean> signListBeanList) {
        // Switches to the normal or free record list and hides the fixed-shift panel.
        fixedShiftScroll.setVisibility(View.GONE);
        signList.setVisibility(View.VISIBLE);
        if (signList.getAdapter() == null) {
            signList.setAdapter(signAdapter);
        }

        // When records are already shown and new ones have arrived, the newest entry is first
        // inserted at the top so the add animation plays. The full list replaces the items 200 ms
        // later.
        if (signAdapter.getItems().size() > 0 && signListBeanList.size() > 0) {
            // 处理已经查询过的当班记录
            signList.smoothScrollToPosition(0);

            signAdapter.refreshFirstItemStyle();// 清空左滑所展开的item
            // refreshFirstItemStyle runs before the insert, so any swiped-open row is closed
            // before positions shift.
            signAdapter.addItem(signListBeanList.get(0), 0);

            // new Handler() binds to the calling thread's looper. Here that is the main thread,
            // because handleRecords reaches this method through a main-handler post.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    signAdapter.setItems(signListBeanList);
                }
            }, 200L);

        } else {
            // On the first load, or with an empty old or new list, the items are replaced directly
            // without the insert animation.
            signAdapter.setItems(signListBeanList);
        }
    }

    // 自动签到,先定位 再考勤类型 然后自动签到
    private void autoSignIn() {
        // performClick goes through the tap listener and trySign, so all the gating there still
        // applies. autoSignDone is set even if that attempt is refused.
        if (host != null && host.isQuickSignRequested() && !autoSignDone) {
            signLayout.performClick();
            autoSignDone = true;
        }
    }

    private void gotoFaceRegGuide() {
        // Request code 100 returns to onActivityResult, which marks the face as gathered when the
        // result code extra is 1.
        startActivityForResult(new Intent(getActivity(), FaceRegGuideActivity.class), 100);
        getActivity().overridePendingTransition(R.anim.ism_base_slide_right_in, R.anim.ism_base_slide_left_out);
    }

    private void startFaceDetect(final int requestCode) {
        // The user id and token are fetched first. The face screen opens only if the status check
        // passes and the user info is non-null; otherwise nothing visible happens.
        UserInfoApiManager.getYhtUserIdAndToken(false, new ResultCallback() {
            @Override
            public void onResult(int status, Object result) {
                handleUserInfo(status, (YhtUserInfo.DataBean) result);
            }

            public void handleUserInfo(int status, YhtUserInfo.DataBean userInfo) {
                if (ResultUtil.checkStatus(ESNBaseApplication.getContext(), status, true) && userInfo != null) {
                    // 打开人脸识别
                    Intent faceDetect = new Intent(getContext(), FaceDetectActivity.class);
                    faceDetect.putExtra("type", "login");  // 校验 login 填写这个
                    faceDetect.putExtra("base_url", ESNUrlConstants.FACE_RECOG_BASE_URL);
                    faceDetect.putExtra("userId", userInfo.getYht_userid()); //用户ID 必填
                    faceDetect.putExtra("tenantId", userInfo.getTenant_id()); //租户ID  必填
                    faceDetect.putExtra("sysId", "uspace");  //系统ID  必填
                    faceDetect.putExtra("group_id", PlatformConstants.companyId);  // 公司ID 必填
                    faceDetect.putExtra("user_info", PlatformConstants.userInfoPrefName);  //用户表名称
                    faceDetect.putExtra("pub_key", ESNUrlConstants.PUBKEY);  //公钥内容
                    // Request code 101 continues into doSign on success, and 102 dispatches the
                    // outside sign; both are handled in onActivityResult.
                    startActivityForResult(faceDetect, requestCode);
                    getActivity().overridePendingTransition(R.anim.ism_base_slide_right_in, R.anim.ism_base_slide_left_out);
                }
            }
        });
    }

    private boolean checkCameraPermission() {
        // Returns true only when an activity is attached and the camera permission is held, or the
        // SDK is below 23. Otherwise it shows either the system prompt or a settings dialog and
        // returns false, and the user must tap again after granting.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(YouPuApplication.getContext(),
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // If no rationale is to be shown, the system permission prompt opens with request
                // code 100. Otherwise a dialog offers to open the app's permission settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 100);
                } else {
                    showPermissionDialog(R.string.permission_camera_alert, activity);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    private void showPermissionDialog(int messageId, Activity activity) {
        // The positive button dismisses the dialog and opens permission settings; the negative
        // button only dismisses it.
        DialogUtil.showCustomDialog(activity, null, getString(messageId), Gravity.CENTER, getString(R.string.go_to_start), null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SettingsCompat.gotoPermissionSetting(getContext());
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    // ------------------------------------- 考勤签到 --------------------------------------------

    private void doSign() {
        // Builds the sign payload from the latest position, the current Wi-Fi, the shift ids and
        // device details, then encrypts it and posts it. The reply returns through onSignResult as
        // ENCRYPT_SIGN_IN. Callers have already cleared signEnabled and disabled the button.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // With no position yet, the button is re-enabled instead of submitting, so the user
            // can retry once a fix arrives.
            if (lastLocation == null) {
                signEnabled = true;
                signLayout.setEnabled(true);  // 再次使签到视图可点击
            } else {
                try {
                    // The pulse starts before the request; onSignResult, or the catch below, stops
                    // it.
                    initAnimations();
                    JSONObject sign = new JSONObject();
                    // Coordinates are sent as strings through string concatenation, while signTime
                    // is sent as the epoch-millisecond number.
                    sign.put("longitude", lastLocation.getLongitude() + "");
                    sign.put("latitude", lastLocation.getLatitude() + "");
                    sign.put("address", lastLocation.getAddress());
                    sign.put("wifiMac", DeviceInfoUtils.getWifiMacAddress(activity));
                    sign.put("wifiName", DeviceInfoUtils.getWifiName(activity));
                    sign.put("accountId", workShift.getAccountId());
                    sign.put("szId", workShift.getSzId());
                    sign.put("signTime", System.currentTimeMillis());
                    sign.put("imei", Util.getDeviceId(activity));
                    sign.put("deviceModel", Build.MODEL);
                    sign.put("deviceName", PhoneNameUtil.getZHName(Build.MANUFACTURER));
                    sign.put("isRoot", DeviceInfoUtils.isRoot() ? 1 : 0);

                    // The whole JSON becomes one encrypted form field. The empty map fills the
                    // parameter slot, matching how requestWorkShift passes its parameters fourth
                    // and its body fifth.
                    String encryptedAttentance = AESUtil.aesEncode(aesKey, sign.toString());

                    Map<String, String> requestBody = new HashMap<>();
                    requestBody.put("encryptedAttentance", encryptedAttentance);
                    HashMap<String, String> body = new HashMap<>();
                    SignAsync.createAndExecute("POST", SignAsync.RequestInterface.ATTENTANCE, SignAsync.RequestMethod.ENCRYPT_SIGN_IN, body, requestBody, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    signEnabled = true;
                    signLayout.setEnabled(true);  // 再次使签到视图可点击
                    cancelAnimations();
                }
            }
        }
    }

    // -------------------------------------------------------------------------------------------

    private void startShakeListener() {
        // Shake signing is set up only when face detection is off, or when the shift is still
        // unknown. For face-checked shifts the shake path is never armed, and signing goes through
        // taps.
        if (workShift == null || !workShift.isFaceDetect()) {

            // The player and the detector are created once and reused; later calls only replace
            // the shake listener.
            if (mediaPlayer == null) {
                mediaPlayer = createMediaPlayer();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        soundReady = true;
                    }
                });
            }

            if (motionHelper == null) {
                motionHelper = new ShakeDetector(getActivity());
            }
            motionHelper.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake() {
                    // A shake is ignored while the sound is still playing or while the fragment is
                    // hidden, so repeated shakes during feedback do not start new attempts. If
                    // createMediaPlayer returned null, shakes never sign.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying() && !isHidden()) {
                        trySign(true);  // 摇一摇播放声音
                    }
                }
            });
        }
    }

    /**
     * The sound plays only after preparation has finished; the vibration always runs.
     */
    private void playSignFeedback() {
        if (soundReady) {
            mediaPlayer.start();
        }

        Util.Vibrate(getActivity(), vibrateDuration);
    }

    /**
     * 签到检查
     *
     * @param shakePlayed 用来区分是否是shake事件触发的
     */
    private void trySign(boolean shakePlayed) {
        // Nothing happens until the configuration has loaded and no other attempt is pending. The
        // flag and the button are both turned off before any branch runs.
        if (signWork != null && workShift != null && signEnabled) {

            signEnabled = false;
            signLayout.setEnabled(false); // 签到成功之前不可点击

            // Face flows hand off to another screen and re-enable signing at once. For detection,
            // the sign itself resumes in onActivityResult under request code 101.
            if (needFaceRegister()) {
                gotoFaceRegGuide();
                signEnabled = true;
                signLayout.setEnabled(true);  // 再次使签到视图可点击
            } else if (needFaceDetect()) {
                startFaceDetect(101);
                signEnabled = true;
                signLayout.setEnabled(true);  // 再次使签到视图可点击
            } else {
                // Feedback comes before the request, so the user hears it even if the submit later
                // fails.
                if (shakePlayed) {
                    playSignFeedback();
                }
                doSign();
            }
        }
    }

    /**
     * 外勤签到
     */
    private void onOutsideSignClick() {
        // 必须打开签到配置结果
        if (signWork != null && workShift != null && checkCameraPermission()) {
            // Unlike trySign, this path does not touch signEnabled or the button. Camera
            // permission is required even when no face check follows, because the check runs in
            // the guard above.
            if (needFaceRegister()) {
                gotoFaceRegGuide();
            } else if (needFaceDetect()) {
                startFaceDetect(102);
            } else {
                // 打开位置签到页面
                if (host != null) {
                    host.dispatchAction(null, 2);  // 获取位置签到
                }
            }
        }
    }

    /**
     * Registration is needed when the shift requires face detection and no face has been gathered.
     * For a face-checked shift, exactly one of this method and needFaceDetect is true.
     */
    private boolean needFaceRegister() {
        // 是否需要录入人脸
        return signWork != null && workShift != null && workShift.isFaceDetect() && !signWork.isGathered();
    }

    private boolean needFaceDetect() {
        // 是否需要人脸识别
        return signWork != null && workShift != null && workShift.isFaceDetect() && signWork.isGathered();
    }

    public MediaPlayer createMediaPlayer() {
        // Returns null if the player cannot be constructed. Otherwise it returns a player whose
        // preparation may still be pending or may have failed after construction; readiness is
        // reported only through the prepared listener that startShakeListener sets.
        MediaPlayer mp = null;

        try {
            String packageName = getContext().getPackageName();
            Uri uri = Uri.parse("android.resource://" + packageName + "/2131165190");
            mp = new MediaPlayer();
            mp.setDataSource(getContext(), uri);
            mp.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mp;
    }

    // ------------------------------------------ HTTP interface ---------------------------------------------------------------

    @Override
    public void onSignResult(SignAsync.RequestMethod method, String result) {
        // 这个方法回调线程可能是主线程， 也可能是子线程。 getActivity()判空

        Activity activity = getActivity();
        // Once the fragment is detached, replies are dropped completely, including the re-enabling
        // below.
        if (activity != null) {
            // For a sign reply, the button is re-enabled and the pulse stopped whatever the
            // outcome. signEnabled itself comes back later through a result dialog's dismissal or
            // the error branch.
            if (SignAsync.RequestMethod.ENCRYPT_SIGN_IN == method) {
                signLayout.setEnabled(true);// 再次使签到视图可点击
                cancelAnimations();
            }
            // 判断是否有错误码
            try {
                JSONObject object = new JSONObject(result);
                // A missing code defaults to 1 and counts as an error; only 0 is treated as
                // success.
                int errorCode = object.optInt("code", 1);
                if (errorCode == 0) {

                    switch (method) {
                        case GET_WORK_SHIFT: // 获取签到配置
                            // The raw data string is kept so parseWorkShift can cache it in
                            // SignPreferences once the shift is known.
                            workShiftData = object.getString("data");
                            parseWorkShift(result);
                            break;

                        case ENCRYPT_SIGN_IN: // 签到
                            // 签到成功执行震动（先震动后刷新考勤记录）
                            Util.Vibrate(activity, 500L);
                            // After a successful sign the device vibrates, then the records are
                            // requested again, and then the result dialog is prepared. The records
                            // refresh happens whatever state the result carries.
                            requestRecords();
                            handleSignResult(result);
                            break;

                        case RECORDS: // 签到记录
                            handleRecords(result);
                            break;

                        default:
                            break;
                    }
                } else {
                    // Any error re-enables signing. Code 400 gets a fixed network-failure message;
                    // other codes show the server's msg field, and if that field is missing,
                    // getString throws into the catch below.
                    signEnabled = true; // 签到失败后，签到视图可点击
                    if (errorCode == 400) {// 400: 网络异常
                        ToastUtil.showShortToast(activity, "网络连接失败，请检查您的网络连接或重试");
                    } else {
                        ToastUtil.showShortToast(activity, object.getString("msg"));
                    }

                    // An error on the WEB_LOGIN method also closes the hosting activity.
                    if (SignAsync.RequestMethod.WEB_LOGIN == method) {
                        activity.finish();
                    }
                }
            } catch (JSONException e) {
                // For an unparsable reply only signEnabled is restored; no message is shown.
                e.printStackTrace();
                signEnabled = true;
            }
        }
    }

    private void parseWorkShift(final String json) {
        // Gson parsing runs on a pool thread. signWork, workShift and workDates are assigned
        // there, and only the view updates are posted to the main handler.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SignWorkResult workResult = (SignWorkResult) GsonUtils.toObject(json, new TypeToken<SignWorkResult>() {
                }.getType());

                // If data is null, signWork becomes null and nothing is posted, so every sign path
                // stays blocked by its null checks.
                signWork = workResult.getData();
                if (signWork != null) {
                    workShift = signWork.getWorkShift();
                    workDates = signWork.getWorkDate();

                    // 切换到主线程绘制界面
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // With no shift, the no-shift texts are shown and checkWifiMatch is
                            // skipped, so location checking never starts.
                            if (workShift == null) {// 如果没有进行排班
                                signText.setText(R.string.app_sign_no_workshift);
                                locationText.setText(R.string.app_sign_no_workshift_alert);
                            } else {
                                timeText.setVisibility(View.VISIBLE); // 将时间放开
                                // 是否需要人脸识别
                                signAdapter.setShowFooter(!workShift.isFaceDetect());

                                // 打开签到 提醒窗
                                host.setIndicatorVisible(signWork.getIsShowPrompt() == 1 ? true : false);
                                // The shift name is shown only when signWork reports a work shift;
                                // otherwise the label is cleared. The prompt indicator above is
                                // shown only when the flag equals 1, and the footer only for
                                // shifts without face detection.
                                shiftText.setText(signWork.isWorkShift() ? signWork.getWorkShiftName() : "");

                                // 需要将班次数据缓存
                                SignPreferences.saveWorkDate(workShiftData);
                                // The Wi-Fi check runs last. It also starts location updates, so
                                // work-area checking begins only after the configuration is known.
                                checkWifiMatch();
                            }
                        }
                    });
                }
            }
        });
    }

    private void handleSignResult(final String json) {
        // State 1 or 2 opens the success dialog, with the state as its style, and state 0 opens
        // the failure dialog. Any other state, or null data, opens no dialog.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SignResult signResult = (SignResult) GsonUtils.toObject(json, new TypeToken<SignResult>() {
                }.getType());

                SignResult.Data data = signResult.getData();
                if (data != null) {
                    final String attendanceId = data.getAttendanceId();
                    final String message = data.getMessage();
                    final int score = data.getScore();
                    final String signTime = data.getSignTime();
                    final int state = data.getState();

                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (state == 1 || state == 2) {
                                showSignResultDialog(state, attendanceId, message, score);
                            } else if (state == 0) {
                                showSignFailDialog(signTime, message);
                            }
                        }
                    });
                }
            }
        });
    }

    private void handleRecords(final String json) {
        // Exactly one list is shown, in this order of priority: the normal list when it is
        // non-null (even if empty), else a non-empty fixed list, else a non-empty secondary fixed
        // list. The chosen list also supplies lastSignTime. data is read without a null check.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SignRecords signRecords = (SignRecords) GsonUtils.toObject(json, new TypeToken<SignRecords>() {
                }.getType());
                SignRecords.Data data = signRecords.getData();
                final List<SignListBean> attentanceListBeanList = data.getAttentanceList();
                final List<SignFixedShiftBean> fixedShiftBeanList = data.getFixAttentanceList();
                final List<SignFixedShiftBean> secondaryFixedShiftList = data.getTwoAttentanceList();

                ESNBaseApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Stays 0 when nothing has been signed or no list qualifies, and is still
                        // passed to saveLastSignTime in that case.
                        long lastSignTime = 0;

                        if (attentanceListBeanList != null) {// 普通/自由班次
                            if (attentanceListBeanList.size() > 0) {
                                // Index 0 is taken as the newest record, which matches the
                                // top-first order showSignRecords displays.
                                SignListBean signBean = attentanceListBeanList.get(0);
                                lastSignTime = signBean.getSignTime();
                            }
                            showSignRecords(attentanceListBeanList);
                        } else if (fixedShiftBeanList != null && fixedShiftBeanList.size() > 0) { // 定时班次
                            lastSignTime = findLatestSignTime(fixedShiftBeanList);
                            showFixedShifts(fixedShiftBeanList);
                        } else if (secondaryFixedShiftList != null && secondaryFixedShiftList.size() > 0) { // 第二定时班次
                            lastSignTime = findLatestSignTime(secondaryFixedShiftList);
                            showFixedShifts(secondaryFixedShiftList);
                        }
                        saveLastSignTime(lastSignTime);
                    }
                });
            }
        });
    }

    private long findLatestSignTime(List<SignFixedShiftBean> array) {
        // Returns the sign time of the last entry with a positive time, not the largest one. For
        // example, times 0, 800, 0 give 800, and 900, 800 also give 800. An all-zero or empty list
        // gives 0.
        long lastSignTime = 0;
        for (SignFixedShiftBean fixShift : array) {
            lastSignTime = fixShift.getSignTime() > 0 ? fixShift.getSignTime() : lastSignTime;
        }
        return lastSignTime;
    }

    private void saveLastSignTime(final long lastSignTime) {
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 开启了任一提醒时保存最后一次签到时间
                if (SignPreferences.isRemindEnabled(0) || SignPreferences.isRemindEnabled(1)) {
                    // Reminder flags 0 and 1 are both checked; the timestamp is written only if
                    // either is on, and this work runs off the main thread.
                    SignPreferences.saveListTimestamp(lastSignTime);
                }
            }
        });
    }

    /**
     * **********************************************************************************************
     */

    private void requestWorkShift() {
        // This text stays until a Wi-Fi match or a location fix replaces it.
        locationText.setText("定位中...");

        Map<String, String> param = new HashMap<>();
        // lastUpdateTime is always sent as the fixed value 0.
        param.put("lastUpdateTime", "0");

        SignAsync.createAndExecute("GET", SignAsync.RequestInterface.SIGN_CONFIG, SignAsync.RequestMethod.GET_WORK_SHIFT, param, null, this);
    }

    public void requestRecords() {
        Map<String, String> param = new HashMap<>();
        // signTime is the current device time in the pattern shown, sent as a query parameter.
        String signTime = DateUtil.getCurrentDateString("yyyy-MM-dd HH:mm:ss");
        param.put("signTime", signTime);

        SignAsync.createAndExecute("GET", SignAsync.RequestInterface.ATTENDAPPRPT, SignAsync.RequestMethod.RECORDS, param, null, this);
    }

    /**
     * ************************************************************************************************
     * <p>
     * RealtimeLocation
     **/

    // 简单wifi匹配检查
    private void checkWifiMatch() {
        // Compares the connected Wi-Fi MAC with the shift's configured MACs and, on a match,
        // enables the button with a Wi-Fi label. Location updates start whether or not a match is
        // found.
        if (workShift != null && getActivity() != null) {
            List<SignWorkWifi> workWifis = workShift.getWorkWifis();
            String wifiMac = DeviceInfoUtils.getWifiMacAddress(getActivity());
            boolean match = false;
            SignWorkWifi matchWifi = null;
            // 与后台匹配Mac地址则可直接签到
            if (!StringUtil.isEmptyOrNull(wifiMac)) {
                // 只比较Mac地址的前14位
                if (workWifis != null && wifiMac.length() >= 13) {
                    // Both MACs are lowercased, and a configured MAC matches if it starts with the
                    // first 14 characters of the device MAC; the first match wins. For example,
                    // device aa:bb:cc:dd:ee:ff gives the prefix aa:bb:cc:dd:ee, so a configured
                    // AA:BB:CC:DD:EE:01 matches.
                    for (SignWorkWifi workWifi : workWifis) {
                        String workWifiMac = workWifi.getWifiMac();
                        if (!StringUtil.isEmptyOrNull(workWifiMac)) {
                            // lower case
                            workWifiMac = workWifiMac.toLowerCase();
                            // The device MAC is lowercased inside the loop, so the first
                            // configured entry with a non-empty MAC triggers it; entries with an
                            // empty MAC are skipped.
                            wifiMac = wifiMac.toLowerCase();
                            boolean result = workWifiMac.startsWith(wifiMac.substring(0, 14));
                            if (result) {
                                match = true;
                                matchWifi = workWifi;
                                break;
                            }
                        }
                    }
                }
            }

            // On a match, wifiMatched is set, so later location fixes stop driving
            // checkAddressRange. Quick sign and shake listening also start from here.
            if (match && matchWifi != null) {
                signLayout.setBackgroundResource(R.drawable.selector_app_sign);
                signLayout.setEnabled(true);
                // 显示信号图标
                signText.setText(R.string.app_sign_in);
                signText.setVisibility(View.VISIBLE);
                locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_sign_location_wifi, 0, 0, 0);
                locationText.setCompoundDrawablePadding(FragmentUtil.getResources(this).getDimensionPixelOffset(R.dimen.padding_5));
                locationText.setText("考勤地点:" + matchWifi.getWifiAbbreviation());
                wifiMatched = true;
                autoSignIn();
                startShakeListener();
            }

            // 开启定位距离判断
            startLocating();
        }
    }

    /**
     * Each call creates and starts a fresh helper. Every fix dismisses the progress dialog, stores
     * lastLocation and, unless Wi-Fi already matched, runs the range check again.
     */
    public void startLocating() {
        if (workShift != null) {

            locationHelper = new AmapLocationHelper();
            locationHelper.init(getContext(), locationOption, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (getActivity() != null) {
                        if (getActivity() instanceof MFragmentActivity2) {
                            ((MFragmentActivity2) getActivity()).dismissProgressDialog();
                        }
                        lastLocation = aMapLocation;
                        if (!wifiMatched) {
                            checkAddressRange(lastLocation);
                        }
                    }
                }
            });
            locationHelper.startLocation();
        }
    }

    private AMapLocationClientOption createLocationOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High-accuracy mode with a 5 s interval, and location caching turned off.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setInterval(locationIntervalMs);
        mOption.setLocationCacheEnable(false);
        return mOption;
    }

    private void checkAddressRange(AMapLocation currentLocation) {
        // 根据后台给的各点范围 判断地址是否在中心点和半径内 即范围内，圆形
        SignWorkAddress matchAddress = null;
        // The first configured circle that contains the position wins. The distance is the
        // straight-line meters from AMapUtils truncated to an int, and a distance equal to the
        // range counts as inside; for example, 149.8 m becomes 149, which is inside a 150 m range.
        List<SignWorkAddress> signWorkAddresses = workShift.getWorkAddress();

        // Kept as an ArrayList because showLocationOutside puts it into an Intent extra; the cast
        // requires the configured list to be an ArrayList.
        workAddresses = (ArrayList<SignWorkAddress>) signWorkAddresses;
        for (SignWorkAddress workAddress : signWorkAddresses) {
            double longitude = workAddress.getLongitude();
            double latitude = workAddress.getLatitude();
            int range = workAddress.getAddressRange();
            int distance = (int) AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            if (distance <= range) {
                matchAddress = workAddress;
                break;
            }
        }

        // Inside a circle: shake listening is armed, the button gets the sign style and the area's
        // name, and quick sign may fire. Outside every circle: the button gets the outside style
        // and the retry text.
        if (matchAddress != null) {
            startShakeListener();
            // 显示信号图标
            signLayout.setBackgroundResource(R.drawable.selector_app_sign);
            signLayout.setEnabled(true);
            signText.setText(R.string.app_sign_in);
            signText.setVisibility(View.VISIBLE);
            locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.app_sign_location, 0, 0, 0);
            locationText.setCompoundDrawablePadding(FragmentUtil.getResources(this).getDimensionPixelOffset(R.dimen.padding_5));
            locationText.setText("考勤地点:" + matchAddress.getName());
            autoSignIn();
        } else {
            // 显示信号图标
            signLayout.setBackgroundResource(R.drawable.shape_app_sign_bt_outside);
            signText.setVisibility(View.GONE);
            showLocationOutside();
        }
    }

    /**
     * Rebuilds the location text as the outside label followed by a colored span. The span's
     * wording follows locationRetry: the relocate prompt when true, the error prompt with a
     * question mark when false.
     */
    private void showLocationOutside() {

        if (clickSpan == null) {
            clickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The span keeps its own blue color and drops the default link underline.
                    ds.setColor(Color.rgb(0x37, 0xB7, 0xFD));
                    ds.setUnderlineText(false);
                }
            };
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(FragmentUtil.getString(this, R.string.app_sign_location_outside));
        builder.append("  ");

        String outsideText = locationRetry ? FragmentUtil.getString(this, R.string.app_sign_location_again) : FragmentUtil.getString(this, R.string.app_sign_location_error) + "?";

        SpannableString some = new SpannableString(outsideText);
        some.setSpan(clickSpan, 0, some.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(some);

        locationText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        locationText.setText(builder);
        // The listener is replaced on each call. The current locationRetry chooses the branch and
        // is flipped after it, so successive taps alternate between relocating and opening the
        // helper screen.
        locationText.setOnClickListener(new AntiFastClickListener() {
            @Override
            protected void onValidClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (locationRetry) {
                        if (activity instanceof MFragmentActivity2) {
                            ((MFragmentActivity2) activity).showProgressDialog(R.string.app_sign_locating);
                        }
                        if (locationHelper != null) {
                            locationHelper.startLocation();
                        }
                        showLocationOutside();
                    } else {
                        Intent intent = new Intent(getActivity(), SignLocationHelperActivity.class);
                        // Without a position, empty strings are sent instead of Double values, so
                        // the receiver sees a different extra type for these keys.
                        intent.putExtra("latitude", lastLocation == null ? "" : (Serializable) Double.valueOf(lastLocation.getLatitude()));
                        intent.putExtra("longitude", lastLocation == null ? "" : (Serializable) Double.valueOf(lastLocation.getLongitude()));
                        intent.putExtra("address", lastLocation == null ? "" : lastLocation.getAddress());
                        intent.putExtra("signWorkAddress", workAddresses);
                        // Request code 1 returns to onActivityResult, which shows the locating
                        // dialog and relocates.
                        startActivityForResult(intent, 1);
                    }
                    locationRetry = !locationRetry;
                }
            }
        });
    }

    private void showSignResultDialog(int signReturn, final String attendanceId, final String message, final int score) {
        // The sign state is passed to the dialog as its style. signEnabled comes back only when
        // the dialog is dismissed, through either button.
        if (getActivity() != null) {

            IntegralDialog dialog = new IntegralDialog.Builder(getActivity())
                    .setStyle(signReturn)
                    .setMessage(message)
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setShareButton("分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                // 分享
                                ToastUtil.showShortToast(getActivity(), "分享");
                                // 设置分享内容
                                ShareData shareData = new ShareData();
                                // The share link is shareUrl plus ?id= and the attendance id; the
                                // server message becomes the share content.
                                String shareTitle = FragmentUtil.getString(SignFragment.this, R.string.app_sign_share_content);
                                shareData.setContent(message);
                                shareData.setTitle(shareTitle);
                                shareData.setImgUrl(shareImgUrl);
                                shareData.setUrl(shareUrl + "?id=" + attendanceId);
                                SharePopupWindow shareWindow = new SharePopupWindow(getActivity(), getActivity(), shareData);
                                // A background drawable is set on the popup, and the dim applied
                                // below is undone in onDismiss.
                                shareWindow.setBackgroundDrawable(new BitmapDrawable());
                                shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        setWindowAlpha(1.0f);
                                    }
                                });
                                // The window alpha drops to 0.4 while the share popup is open and
                                // returns to 1.0 when it closes.
                                setWindowAlpha(0.4f);

                                // 从底部弹出分享窗口
                                shareWindow.showAtLocation(signLayout,
                                        Gravity.BOTTOM, 0, 0);
                                dialog.dismiss();
                            }
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The dismiss listener is attached after show. Both cancel and share dismiss the
            // dialog, so both paths re-enable signing.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    signEnabled = true;
                }
            });
        }
    }

    private void showSignFailDialog(String signDate, String content) {
        // The failure dialog shows the server's sign time and message; dismissing it re-enables
        // signing.
        if (getActivity() != null) {
            SignSucceedDialog signNoticeDialog = new SignSucceedDialog.Builder(getActivity())
                    .setMessage(content)
                    .setTime(signDate)
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            signNoticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    signEnabled = true;
                }
            });
            signNoticeDialog.show();
        }
    }

    /**
     * ************************************************************************************************
     * <p>
     * 界面动作 - 时间 定位 摇一摇
     **/
    private void startTasks() {
        // 开启时钟
        startClock();

        // 定位
        if (locationHelper != null) {
            // Only an existing helper is resumed. Before the configuration arrives it is null, and
            // location starts later through startLocating.
            locationHelper.startLocation();
        }

        // 开启摇一摇监听
        startMotionListener();
    }

    private void stopTasks() {
        // The reverse of startTasks, and it also cancels any running pulse. It is called from
        // onPause and when the fragment is hidden.
        if (clockTimer != null) {
            clockTimer.cancel();
        }

        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
        stopMotionListener();
        cancelAnimations();
    }

    private void startClock() {
        // Any previous timer is cancelled, so onResume and onHiddenChanged never leave two timers
        // running. The new one fires at once and then every 60 000 ms, switching to the UI thread
        // for the text update.
        if (clockTimer != null) {
            clockTimer.cancel();
        }
        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(DateUtil.getTimeFormat5(System.currentTimeMillis()));
                        }
                    });
                }
            }
        }, 0, 60 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onHiddenChanged(false) both call startTasks; startClock's cancel keeps the
        // clock from running twice.
        startTasks();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTasks();
    }

    @Override
    public void onDestroy() {
        // Releases the location client and the player and unregisters the network callback. The
        // timer itself was already cancelled in onPause, so only the reference is dropped here.
        super.onDestroy();
        // 销毁定位客户端，同时销毁本地定位服务。
        if (locationHelper != null) {
            locationHelper.destroy();
            locationHelper = null;
        }
        clockTimer = null;

        // Stop the MediaPlayer
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        YYIMNetManager.getInstance().unregisterHandlerAndStop(this);
    }

    /**
     * ************************************************************************************************
     * <p>
     * item事件 - 详情
     **/

    @Override
    public void onItemChildClick(int position, View view, SignListBean signListBean) {
        if (host != null) {
            // Action code 3 forwards the tapped record to the host.
            host.dispatchAction(signListBean, 3);  // 打开记录详情
        }
    }

    /**
     * ************************************************************************************************
     * <p>
     * onActivityResult - 人脸注册 人脸识别 地理位置 等返回结果
     **/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 is the location helper screen, 100 face registration, 101 face
        // detection before signing, and 102 face detection before an outside sign.
        if (requestCode == 1) { // 外勤
            if (getActivity() != null && getActivity() instanceof MFragmentActivity2) {
                ((MFragmentActivity2) getActivity()).showProgressDialog(R.string.app_sign_locating);
            }
            showLocationOutside();
            if (locationHelper != null) {
                locationHelper.startLocation();
            }
        } else if (requestCode == 100) {// 人脸录入
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int code = data.getIntExtra("code", 0);
                    if (code == 1) {// ok
                        // Marks the face as gathered locally, so the next tap takes the detection
                        // path instead of registration.
                        signWork.setIsGathered(1);
                    }
                }
            }
        } else if (requestCode == 101) { // 人脸识别（考勤）
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int code = data.getIntExtra("code", 0);
                    if (code == 1) {// ok
                        // A successful face check goes straight into doSign. trySign already
                        // re-enabled signEnabled when it handed off, so it is not cleared again
                        // here.
                        doSign();
                    }
                }
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    int code = data.getIntExtra("code", 0);
                    if (code == 1) {// ok
                        // 打开外勤登记
                        if (host != null) {
                            // The outside sign continues only when the face screen reports code 1;
                            // any other result leaves the screen unchanged.
                            host.dispatchAction(null, 2); // 获取外勤登记
                        }
                    }
                }
            }
        }
    }

    /**
     * ************************************************************************************************
     * <p>
     * 设置窗口透明度
     **/
    public void setWindowAlpha(float f) {
        // Changes the whole activity window's alpha, and does nothing when detached.
        Activity activity = getActivity();
        if (activity != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = f;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * ************************************************************************************************
     * <p>
     * 定位 摇一摇生命周期控制
     **/

    public void startLocationUpdates() {
        if (locationHelper != null) {
            locationHelper.startLocation();
        }
    }

    public void stopLocationUpdates() {
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    public void startMotionListener() {
        if (motionHelper != null) {
            motionHelper.register();
        }
    }

    public void stopMotionListener() {
        if (motionHelper != null) {
            motionHelper.unregister();
        }
    }

    /**
     * ************************************************************************************************
     * <p>
     * 动画
     **/
    private void initAnimations() {
        // 内圆
        innerRingAnimSet = new AnimationSet(true);
        // The inner ring grows to 1.2× around its center while fading out over 1 s, restarting
        // forever. The outer ring does the same up to 1.4×.
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setDuration(1000);
        scaleAnim.setRepeatMode(Animation.RESTART);

        Animation alphaAnim = new AlphaAnimation(1.0f, 0);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setDuration(1000);
        alphaAnim.setRepeatMode(Animation.RESTART);

        innerRingAnimSet.addAnimation(scaleAnim);
        innerRingAnimSet.addAnimation(alphaAnim);


        // 外圆
        outerRingAnimSet = new AnimationSet(true);
        Animation scaleAnim2 = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnim2.setRepeatCount(Animation.INFINITE);
        scaleAnim2.setDuration(1000);
        scaleAnim2.setRepeatMode(Animation.RESTART);

        Animation alphaAnim2 = new AlphaAnimation(1.0f, 0);
        alphaAnim2.setRepeatCount(Animation.INFINITE);
        alphaAnim2.setDuration(1000);
        alphaAnim2.setRepeatMode(Animation.RESTART);

        outerRingAnimSet.addAnimation(scaleAnim2);
        outerRingAnimSet.addAnimation(alphaAnim2);

        // The listener is attached right after startAnimation; the outer ring starts when the
        // inner set reports its start.
        insideRingView.startAnimation(innerRingAnimSet);
        // 内圆动画开始时启动外圆动画
        innerRingAnimSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Checks that cancelAnimations has not already set the outer set to null.
                if (outerRingAnimSet != null) {
                    outsideRingView.startAnimation(outerRingAnimSet);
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

    private void cancelAnimations() {
        // Posting to the main handler lets callers on any thread use this method. The work runs
        // 500 ms later: child animations are cancelled before their sets, and both sets are then
        // set to null.
        ESNBaseApplication.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 取消动画
                if (innerRingAnimSet != null) {
                    for (Animation animation : innerRingAnimSet.getAnimations()) {
                        if (animation != null) {
                            animation.cancel();
                        }
                    }
                    innerRingAnimSet.cancel();
                }

                if (outerRingAnimSet != null) {
                    for (Animation animation : outerRingAnimSet.getAnimations()) {
                        if (animation != null) {
                            animation.cancel();
                        }
                    }
                    outerRingAnimSet.cancel();
                }
                innerRingAnimSet = null;
                outerRingAnimSet = null;
            }
        }, 500);
    }

    /**
     * ***********************************************************************************************
     **/
    @Override
    public void onConnect(YMNetworkUtil.NetType type) {
        // Any network type other than NONE resumes location updates and shake listening. A
        // disconnect clears lastLocation and stops both.
        if (YMNetworkUtil.NetType.NONE != type) { // 可连网
            startLocationUpdates();
            startMotionListener();
        }
    }

    @Override
    public void onDisConnect() {
        lastLocation = null;
        stopLocationUpdates();
        stopMotionListener();
    }

    /**
     * ***********************************************************************************************
     **/
    @Override
    public void onOutChecking(SignFixedShiftBean shiftBean) {
        // 打开外勤登记
        if (host != null) {
            // Action code 2 opens the outside sign for the tapped fixed shift, and code 4 below
            // opens the missed-sign entry for it.
            host.dispatchAction(shiftBean, 2);  // 获取外勤登记
        }
    }

    @Override
    public void onAddChecking(SignFixedShiftBean shiftBean) {
        // 忘记签到
        if (host != null) {
            host.dispatchAction(shiftBean, 4);  // 获取忘记签到
        }
    }
}
