/*
 * Runs the attendance sign-in screen. It first loads the user's job number as the check-in uid;
 * only then does it set up the views, today's date, a shake detector, the sign-in record list and
 * the pending-approval badge. A sign-in starts from a tap on the sign button or a shake, then goes
 * through a location permission request, a one-shot AMap location fix and a coordinate conversion.
 * It ends with a sign-in request, and a successful result reloads the record list. canSign gates
 * shakes so repeated shakes do not start overlapping attempts, and the permission, location and
 * sign-in callbacks set it back to true when they end.
 */
package com.selrivo.youpu.app.checking;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.location.helper.AmapLocationHelper;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking.adapter.SignBeanAdapter;
import com.selrivo.youpu.app.checking.util.ShakeDetector;
import com.selrivo.youpu.app.checking.bean.CheckinUserInfo;
import com.selrivo.youpu.app.checking.bean.SignBean;
import com.selrivo.youpu.app.checking.bean.SignRankBean;
import com.selrivo.youpu.app.checking.http.ApiClient;
import com.selrivo.youpu.app.checking.http.TaskCallback;
import com.selrivo.youpu.app.checking.http.request.RequestApprovlePendding;
import com.selrivo.youpu.app.checking.http.request.RequestSignIn;
import com.selrivo.youpu.app.checking.http.request.RequestSignRegisterRank;
import com.selrivo.youpu.app.checking.http.response.ResponseGetApprovPendding;
import com.selrivo.youpu.app.checking.http.response.ResponseSignIn;
import com.selrivo.youpu.app.checking.http.response.ResponseSignRegisterRank;
import com.galnovex.chaoke.base.esn.dispatch.PermissionCallBack;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.DataCollectionManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.TextViewPlus;
import com.galnovex.email.utils.ToastUtils;
import com.galnovex.sns.im.util.common.ToastUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 考勤签到页面
 */
public class CheckingMainActivity extends CheckingBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * These views are looked up in initTitleBar, which runs only after the uid has loaded, so they
     * are null before then.
     */
    private TextView dateText;
    private TextView weekText;
    private ImageView signImage;
    private ImageView noneImage;
    private TextView checkingCenterText;
    private TextViewPlus outCheckinText;
    private ListView recordList;

    private MediaPlayer shakePlayer;

    private ShakeDetector shakeDetector;
    /**
     * Request code for OutCheckingLocationActivity; onActivityResult refreshes the record list for
     * any result under it.
     */
    private static int locationRequestCode = 1;
    private SignBeanAdapter recordAdapter;
    /**
     * True when a shake may start a sign-in. onShake clears it, and the failure callbacks and
     * signCallback set it back.
     */
    private boolean canSign;
    private SignRankBean rankBean;
    private String appId;

    /**
     * Offset and page size sent with every rank request. loadRank sets curSize to 0, and no code
     * in this class changes either value after that, so each request asks from offset 0 for 20
     * entries.
     */
    private int curSize = 0;
    private int requestSize = 20;

    /**
     * Created lazily by startLocating and reused for later sign-ins, then destroyed in onDestroy.
     */
    private AmapLocationHelper locator;
    private AMapLocationClientOption locationOption;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_main);

        // Kept so that a successful sign-in can be reported to DataCollectionManager under this
        // app id.
        appId = getIntent().getStringExtra("extra_app_id");

        initLocationOption();

        // This call is asynchronous; all view setup and loading waits until its callback posts
        // message 200 to the handler.
        loadUserId();
    }

    @Override
    public void initTitleBar()
    {
        // Both back controls simply finish the screen.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        signImage = (ImageView)findViewById(R.id.iv_sign);
        noneImage = (ImageView)findViewById(R.id.iv_none);
        dateText = (TextView)findViewById(R.id.tv_date);
        weekText = (TextView)findViewById(R.id.tv_week);
        recordList = (ListView)findViewById(R.id.lv_checking_record);
        outCheckinText = (TextViewPlus)findViewById(R.id.tv_out_checkin);
        checkingCenterText = (TextView)findViewById(R.id.tv_checking_center);

        setClickListeners(new View[] {signImage, checkingCenterText, outCheckinText}, this);

        updateBackground();

        // The footer takes the list position right after the last record; onItemClick's size check
        // keeps taps on it from indexing the records.
        View footView = LayoutInflater.from(this).inflate(R.layout.checkin_list_foot_view, null);
        recordList.addFooterView(footView);

        recordList.setOnItemClickListener(this);

        // Starts in the no-record state; showRecords switches it once the rank response arrives.
        updateSignButton(true);

    }

    private void initLocationOption()
    {
        locationOption = new AMapLocationClientOption();
        // With caching off and one-shot mode on, each start() delivers a single new fix rather
        // than a cached one.
        locationOption.setLocationCacheEnable(false);
        locationOption.setOnceLocation(true);
    }

    /**
     * 设置签到按钮图标
     * 
     * @param version
     *            为true时显示无签到记录的状态
     */
    private void updateSignButton(boolean version)
    {
        if (version)
        {
            signImage.setImageResource(R.drawable.btn_sign_none);
            noneImage.setVisibility(View.VISIBLE);
        }
        else
        {
            signImage.setImageResource(R.drawable.checkin_btn_sign);
            noneImage.setVisibility(View.GONE);
        }
    }

    private void updateBackground()
    {
        // An hour of 5 or less, or 18 or more, picks night; 6 to 12 picks morning; anything else
        // picks noon. For example, hour 13 fails both earlier tests and falls to noon, while hour
        // 5 is night.
        int hour = DateUtil.getHourOfDay();
        int resource;
        if (hour <= 5 || hour >= 18)
        {
            resource = R.drawable.checkin_bg_night;
        }
        else if (hour > 5 && hour < 13)
        {
            resource = R.drawable.checkin_bg_morning;
        }
        else
        {
            resource = R.drawable.checkin_bg_noon;
        }
        findViewById(R.id.rl_timer_bg).setBackgroundResource(resource);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The detector is null until the uid loads, and the handler registers it the first time,
        // so this only re-registers it after a pause.
        if (shakeDetector != null)
        {
            shakeDetector.register();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (shakeDetector != null)
        {
            shakeDetector.unregister();
        }

        // Cancels a location fix that is still pending when the screen leaves the foreground.
        stopLocating();
    }

    private void showDate()
    {
        Date date = new Date();
        String dateString = DateUtil.getStringTrendDate(date);
        // The leading spaces pad the date text in its view.
        dateText.setText("  " + dateString);

        weekText.setText(DateUtil.getWeekDayOfDate(date));
    }

    private void initShakeDetector()
    {
        shakePlayer = createPlayer();

        canSign = true;

        shakeDetector = new ShakeDetector(this);
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @Override
            public void onShake()
            {
                // canSign is cleared before any work, so rapid repeated shakes start at most one
                // attempt. If the player is missing or still playing, the shake is dropped and the
                // flag is restored.
                if (canSign)
                {
                    canSign = false;
                    if (shakePlayer != null && !shakePlayer.isPlaying())
                    {
                        shakePlayer.start();
                        // Plays the sound and vibrates for 500 ms before the permission and
                        // location steps begin.
                        Util.Vibrate(CheckingMainActivity.this, 500L);
                        checkLocationPermission();
                    }
                    else
                    {
                        canSign = true;
                    }
                }
            }
        });
    }

    private void loadRank()
    {
        rankBean = new SignRankBean();

        // Resetting curSize here means every call to loadRank starts the list from offset 0.
        curSize = 0;
        rankBean.setCurSize(curSize);
        rankBean.setRequestSize(requestSize);
        rankBean.setUid(CheckinUserInfo.getUid());
        requestSignRank();
    }

    private void requestSignRank()
    {
        // This dialog is closed in rankCallback; requestSignRank is also called after a sign-in
        // and after returning from field check-in, so each reload shows it.
        showProgressDialog("");
        RequestSignRegisterRank request = new RequestSignRegisterRank();
        request.setUid(CheckinUserInfo.getUid());
        request.setRandom("");
        request.setVersion(Util.getVersionName(this));
        request.setCurSize(curSize);
        request.setRequestSize(requestSize);

        ApiClient.getInstance().requestSignRegisterRank(request, rankCallback);
    }

    private TaskCallback<ResponseSignRegisterRank> rankCallback = new TaskCallback<ResponseSignRegisterRank>() {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseSignRegisterRank response)
        {
            dismissProgressDialog();

            if (response == null)
            {
                ToastUtil.showShort(CheckingMainActivity.this, "获取信息失败");
                return;
            }

            // A false isResponseOK shows a network or location toast. Among OK responses, flag 0
            // is the only one that updates the list; other flags show the server's message.
            if (response.isResponseOK())
            {
                if (response.flag == 0)
                {
                    ArrayList<SignBean> signs = response.getCurDataList();
                    showRecords(signs);
                }
                else
                {
                    ToastUtil.showShort(CheckingMainActivity.this, response.getResMessage());
                }
            }
            else
            {
                ToastUtil.showShort(CheckingMainActivity.this, "无法获得当前位置，请确认网络是否开启");
            }
        }
    };

    private void showRecords(ArrayList<SignBean> signs)
    {
        // A null list is treated as empty, so the no-record icon is shown.
        if (signs == null)
        {
            signs = new ArrayList<SignBean>();
        }

        if (signs.size() == 0)
        {
            updateSignButton(true);
        }
        else
        {
            updateSignButton(false);
        }

        // Each load builds a new adapter and replaces the whole list; onItemClick reads whichever
        // adapter is current.
        recordAdapter = new SignBeanAdapter(signs, this);
        recordList.setAdapter(recordAdapter);
    }

    /**
     * 创建摇一摇提示音播放器
     */
    public MediaPlayer createPlayer()
    {
        // If create returns null, the prepareAsync call below throws a NullPointerException, which
        // the general catch logs, and null is returned. onShake then drops every shake because
        // shakePlayer is null.
        MediaPlayer player = MediaPlayer.create(this, R.raw.shake_sound_male);
        try
        {
            // Exceptions from this call are only logged, so the player from create is returned
            // either way.
            player.prepareAsync();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return player;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.back:
            finish();
            break;
        case R.id.btn_back:
            finish();
            break;

        case R.id.tv_checking_center:
            startActivity(new Intent(this, CheckingCenterActivity.class));
            break;

        case R.id.tv_out_checkin: // 外勤签到
            // Whatever the field check-in screen returns, onActivityResult reloads the record list
            // under locationRequestCode.
            startActivityForResult(new Intent(this, OutCheckingLocationActivity.class), locationRequestCode);
            break;

        case R.id.iv_sign: // 签到
            // A tap goes straight to the permission check without passing through the canSign gate
            // that shakes use.
            checkLocationPermission();
            break;
        default:
            break;
        }
    }

    private void checkLocationPermission()
    {
        // 17 is only the request code handed to requestPermission for this location request.
        final int requestCode = 17;
        String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        requestPermission(requestCode, permissions, new PermissionCallBack() {

            @Override
            public void permissionResult(String[] grantedList, String[] deniedList)
            {
                // Either location permission in the granted list is enough to start locating. If
                // none is granted, a failure toast shows and canSign returns to true so a later
                // shake can retry.
                if (grantedList != null && grantedList.length != 0)
                {
                    startLocating();
                }
                else
                {
                    ToastUtil.showShort(CheckingMainActivity.this, getString(R.string.locate_fail));
                    canSign = true;
                }
            }
        });
    }

    @Override
    public String getPermissionMessage()
    {
        // Supplies the check-in text for the base activity's permission prompt.
        return getResources().getString(R.string.checkin_permission_message);
    }

    private void startLocating()
    {
        // The helper and its listener are created once; later sign-ins call start again on the
        // same helper.
        if (locator == null)
        {
            locator = new AmapLocationHelper();
            locator.init(this, locationOption, new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation amapLocation)
                {

                    // An AMapLocation error code of 0 means the fix succeeded. Any other code, or
                    // a null location, shows a failure toast and lets shakes try again.
                    if (amapLocation != null && amapLocation.getErrorCode() == 0)
                    {
                        // Location stops before signing in, so no second fix arrives for the same
                        // attempt.
                        stopLocating();

                        double lat = amapLocation.getLatitude();
                        double lng = amapLocation.getLongitude();
                        // The converted pair is used with index 0 as latitude and index 1 as
                        // longitude; a null result ends the attempt without a request.
                        double[] geoPoint = AmapLocationHelper.convert(lat, lng);
                        if (geoPoint != null)
                        {
                            signIn(geoPoint[0], geoPoint[1]);
                        }

                    }
                    else
                    {
                        ToastUtil.showShort(CheckingMainActivity.this, getString(R.string.locate_fail));
                        canSign = true;
                    }
                }
            });
        }

        locator.start();
    }

    private void stopLocating()
    {
        if (locator != null)
        {
            locator.stop();
        }
    }

    private void signIn(double lat, double lng)
    {
        // A coordinate of exactly 0 on either axis is treated as a failed fix, and no request is
        // sent.
        if (lat == 0 || lng == 0)
        {
            ToastUtil.showShort(this, "获取定位失败");
            return;
        }

        RequestSignIn request = new RequestSignIn();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        request.setMac(DeviceInfoUtils.getMacAddress(this));
        request.setRandom("");
        // Coordinates are sent as decimal strings built by string concatenation; for example, 30.5
        // becomes "30.5".
        request.setLatitude(lat + "");
        request.setLongitude(lng + "");
        ApiClient.getInstance().requestSignIn(request, signCallback);
    }

    private TaskCallback<ResponseSignIn> signCallback = new TaskCallback<ResponseSignIn>() {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseSignIn response)
        {
            dismissProgressDialog();
            if (response == null)
            {
                ToastUtil.showShort(CheckingMainActivity.this, "签到失败");
                canSign = true;
            }
            else
            {
                if (response.isResponseOK())
                {
                    response.getFeedback();
                    ToastUtil.showShort(CheckingMainActivity.this, response.getResMessage());
                    // On success, the record list reloads so the new entry appears, and the
                    // sign-in is reported under appId with the action "add" and the returned
                    // register id.
                    requestSignRank();

                    DataCollectionManager.getInstance().collectionData(appId, "add", response.getRegidterID());
                }
                else
                {
                    ToastUtil.showShort(CheckingMainActivity.this, response.getResMessage());
                }

                // Reset after both server outcomes so the next shake can start another attempt.
                canSign = true;
            }
        }
    };

    private TaskCallback<ResponseGetApprovPendding> approvalCallback = new TaskCallback<ResponseGetApprovPendding>() {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public void onPostExecute(ResponseGetApprovPendding response)
        {

            // requestApprovalPending opens no progress dialog, so this callback has none to
            // dismiss.
            if (response == null)
            {
                ToastUtil.showShort(CheckingMainActivity.this, "获取信息失败");
                return;
            }

            // One or more pending approvals shows the badge view; an empty list hides it.
            if (response.getAppBeanList().size() > 0)
            {
                findViewById(R.id.checking_badge).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.checking_badge).setVisibility(View.GONE);
            }
        }
    };

    private void requestApprovalPending()
    {
        RequestApprovlePendding request = new RequestApprovlePendding();
        request.setUid(CheckinUserInfo.getUid());
        request.setVersion(Util.getVersionName(this));
        request.setRandom("");
        ApiClient.getInstance().requestApprovalPending(request, approvalCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or past the record count do nothing. For example, with 3 records the footer
        // is position 3, and 3 > 3 fails.
        if (recordAdapter != null && recordAdapter.getSigns() != null && recordAdapter.getSigns().size() > position)
        {
            try
            {
                SignBean signBean = recordAdapter.getSigns().get(position);
                // Only rows with signType 1 open a detail screen; taps on other rows are ignored.
                if (signBean.getSignType() == 1)
                { // 点击对象为外勤
                    Intent intent = new Intent(this, OutCheckingDetailActivity.class);
                    intent.putExtra("actid", signBean.getSignId());
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code, including a cancel, refreshes the list.
        if (requestCode == locationRequestCode)
        {
            requestSignRank();
        }
    }

    /**
     * @name loadUserId
     * @description 获取用户id
     */
    private String loadUserId()
    {
        UserInfoManager.getInstance().getJobNumber(new ResultCallback<String>() {
            @Override
            public void onResult(int errcode, String result)
            {
                MLog.i("TAG", "uid=" + result);
                // The raw value is stored before the empty check, so on failure CheckinUserInfo
                // holds the null or empty value when the screen finishes.
                CheckinUserInfo.setUid(result);
                if (StringUtil.isEmptyOrNull(result))
                {
                    ToastUtils.showLong(CheckingMainActivity.this, "加载失败，请重试！");
                    finish();
                    return;
                }
                // The uid is stored again after trimming, so surrounding whitespace never reaches
                // requests.
                CheckinUserInfo.setUid(result.trim());

                // Posting to handler moves the UI setup onto the main thread, where the handler
                // was created, whichever thread this callback ran on.
                handler.sendEmptyMessage(200);
            }
        });
        // Returns "" at once; the uid is only available through CheckinUserInfo after the callback
        // has run.
        return "";
    }

    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 200)
            {
                // initTitleBar must run first because it binds the views that showDate, loadRank
                // and the badge request write into.
                initTitleBar();
                showDate();
                initShakeDetector();
                loadRank();

                // Enables shakes only now, together with registering the detector, so no sign-in
                // can start before the uid is known.
                canSign = true;
                if (shakeDetector != null)
                {
                    shakeDetector.register();
                }
                requestApprovalPending();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (locator != null)
        {
            locator.destroy();
        }
        if (shakePlayer != null)
        {
            // Releases the player and clears the field, so no later code uses the released player.
            shakePlayer.release();
            shakePlayer = null;
        }
    }
}
