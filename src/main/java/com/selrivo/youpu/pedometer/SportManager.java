/*
 * Decides whether and when to send recent daily step counts to the sports API, using a
 * per-organisation enable flag cached in the "pedometer" shared preferences. When the flag is not
 * cached, or in syncSteps is not 1, it asks the server, stores the answer, may start the
 * SensorListener service, and then continues on the upload path chosen by a mode number. After a
 * successful upload it stores the first entry's step count and the current time, and later checks
 * use them to throttle uploads. It also binds to SensorListener and tracks that binding in the
 * bound flag. One instance is shared, holding the application context in a static field.
 */
package com.selrivo.youpu.pedometer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.constant.UrlConfig;
import com.selrivo.youpu.vo.DailyStep;
import com.selrivo.youpu.vo.OpenSport;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.util.UtlsTools;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.netlibrary.HttpParam;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SportManager {

    private static final String logTag = SportManager.class.getSimpleName();
    private static Context context = null;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile SportManager instance = null;
    /**
     * Starts as true and is overwritten only by startPedometer or by a successful server answer in
     * requestSportSetting.
     */
    private boolean openSport = true;
    private boolean bound = false;

    private SportManager() {
        context = YouPuApplication.getContext();
    }

    public static SportManager getInstance() {
        if (instance == null) {
            synchronized (SportManager.class) {
                if (instance == null) {
                    instance = new SportManager();
                }
            }
        }

        return instance;
    }

    public boolean isOpenSport() {
        return openSport;
    }

    public void setOpenSport(boolean openSport) {
        this.openSport = openSport;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Uses contains to tell a missing flag from a stored 0. A stored 1 goes to the throttled
     * upload, a stored 0 does nothing, and a missing flag asks the server with mode 1.
     */
    public void checkSportSetting() {
        if (null != context) {

            if (context.getSharedPreferences("pedometer", context.MODE_PRIVATE).contains(SportSettingKeys.getEnableKey())) {
                if (1 == context.getSharedPreferences("pedometer", context.MODE_PRIVATE).getInt(SportSettingKeys.getEnableKey(), 0)) {
                    uploadNewSteps();
                }
            } else {
                requestSportSetting(1);
            }
        }
    }

    // 同步步数
    public void syncSteps() {
        if (null != context) {
            if (1 == context.getSharedPreferences("pedometer", context.MODE_PRIVATE).getInt(SportSettingKeys.getEnableKey(), 0)) {
                SensorListener.updateSteps();
                List<DailyStep> steps = StepRecords.getRecentSteps(7);
                if (null != steps && steps.size() > 0) {
                    uploadSteps(steps);
                }
            } else {
                requestSportSetting(2);
            }
        }
    }

    /**
     * Throttles uploads using "lasttime" and "laststep" from the last successful upload. It
     * uploads if nothing was ever sent or the last send was yesterday. Otherwise, after more than
     * two whole hours any step gain is enough, and within two hours at least 1000 new steps are
     * needed.
     */
    private void uploadNewSteps() {
        SensorListener.updateSteps();
        final List<DailyStep> steps = StepRecords.getRecentSteps(7);
        if (null != context) {
            long lastTime = context.getSharedPreferences("pedometer", context.MODE_PRIVATE).getLong("lasttime", 0);
            // Integer division drops partial hours, e.g. 9,000,000 ms since the last upload gives
            // 2, which does not pass the hour > 2 test below.
            long hour = (System.currentTimeMillis() - lastTime) / (1000 * 60 * 60);
            MLog.i(logTag, "lasttime=" + lastTime + "hour=" + hour);
            if (null != steps && steps.size() > 0) {
                int laststep = context.getSharedPreferences("pedometer", context.MODE_PRIVATE).getInt("laststep", 0);
                if (0 >= lastTime) {
                    uploadSteps(steps);
                } else if (DateUtil.IsYesterday(lastTime)) {
                    MLog.i(logTag, "昨天");
                    uploadSteps(steps);
                } else {
                    MLog.i(logTag, "不是昨天");
                    if (hour > 2) {
                        // The first entry includes SensorListener's live steps (see
                        // getRecentSteps). Example: laststep 3000 and now 3800 uploads after 3
                        // hours but not after 1 hour, where 800 < 1000.
                        if (steps.get(0).getStepCount() - laststep > 0) {
                            uploadSteps(steps);
                        }
                    } else {
                        if (steps.get(0).getStepCount() - laststep >= 1000) {
                            uploadSteps(steps);
                        }
                        MLog.i(logTag, "laststep=" + laststep);
                    }
                }
            }
        }
    }

    // 上传步数
    public static void uploadSteps(final List<DailyStep> steps) {
        String sportdata = GsonUtils.toJson(steps);

        MLog.i(logTag, "The Sport Info is " + sportdata);

        JSONObject stepInfo = new JSONObject();

        try {
            // A JSONException is only printed, so the request is still sent with whatever fields
            // were put before it.
            stepInfo.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));
            stepInfo.put("memberId", String.valueOf(UserInfoManager.getInstance().getMuserId()));
            stepInfo.put("deviceId", Util.getDeviceId(YouPuApplication.getContext()));
            stepInfo.put("data", sportdata);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        HttpParam httpParam = new HttpParam(UrlConfig.sportsApiUrl + ESNConstants.RequestInterface.INVOKE_SYNCSTEPS.getValue(), null, HttpParam.PostParamType.JSON, stepInfo.toString(), null);

        final IHttpNewCallback callback = new IHttpNewCallback() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onSuccess(HttpResult httpResult) {
                // Reads steps.get(0), which holds because every caller in this class sends only a
                // non-empty list.
                if (null != context) {
                    context.getSharedPreferences("pedometer", context.MODE_PRIVATE)
                            .edit()
                            .putInt("laststep", steps.get(0).getStepCount())
                            .commit();
                    context.getSharedPreferences("pedometer", context.MODE_PRIVATE)
                            .edit()
                            .putLong("lasttime", System.currentTimeMillis())
                            .commit();
                }
            }

            @Override
            public void onError(HttpExceptionResult httpExceptionResult) {
            }
        };

        HttpManager.doPostAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, callback);
    }

    /**
     * Fetches the server's enable flag for this device and member. On success it caches the flag
     * under the per-organisation key and updates openSport. If openSport is then true it enables
     * the sensors and starts SensorListener. Mode 1 then runs the throttled uploadNewSteps. Mode 2
     * refreshes steps and uploads the last seven days unthrottled. Any other mode uploads nothing.
     */
    private void requestSportSetting(final int mode) {
        JSONObject settingInfo = new JSONObject();
        try {
            settingInfo.put("deviceId", Util.getDeviceId(YouPuApplication.getContext()));
            settingInfo.put("qzId", String.valueOf(UserInfoManager.getInstance().getQzId()));
            settingInfo.put("memberId", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpParam param = new HttpParam(UrlConfig.sportsApiUrl + ESNConstants.RequestInterface
                .INVOKE_SYNCSTEPS_ISENABLE.getValue(), null, HttpParam.PostParamType.JSON, settingInfo.toString(), null);

        IHttpNewCallback callback = new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    Jmodel model = GsonUtils.getJmodel(result.getResult(), OpenSport.class);
                    // If the reply has no model or no data, nothing is cached and openSport keeps
                    // its earlier value, which still drives the start and upload steps below.
                    if (null != model && null != model.getData()) {

                        // The enable value arrives as a string. A value Integer.parseInt cannot
                        // read throws into the catch below, which skips caching, starting the
                        // service and the upload.
                        int open = Integer.parseInt(((OpenSport) model.getData()).getEnable());
                        context.getSharedPreferences("pedometer", Context.MODE_PRIVATE).edit().putInt(SportSettingKeys.getEnableKey(), open).commit();
                        openSport = 1 == open;
                    }
                    MLog.i("SportManager", "requestSportSetting openSport = " + openSport);
                    if (openSport) {
                        SensorListener.enableSensors(true);
                        context.startService(new Intent(context, SensorListener.class));
                    }
                    if (mode == 1) {
                        uploadNewSteps();
                    } else if (mode == 2) {
                        SensorListener.updateSteps();
                        final List<DailyStep> steps = StepRecords.getRecentSteps(7);
                        if (null != steps && steps.size() > 0) {
                            uploadSteps(steps);
                        }
                    }
                } catch (Exception ex) {
                    MLog.i(logTag, "API METHOD ERROR!");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStartRequest() {

            }

            @Override
            public void onError(HttpExceptionResult httpExceptionResult) {
                // A failed settings request also clears the bound flag, so the next
                // bindPedometerService call binds again.
                setBound(false);
                MLog.i(logTag, "onError");
            }

        };

        HttpManager.doPostAsync(param, HttpManager.RequestPolicy.ONLY_NET, callback);
    }

    /**
     * Sets bound once the service is connected and clears it on disconnect. bindPedometerService
     * reads that flag to avoid binding twice.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MLog.i(logTag, "onServiceConnected componentName = " + componentName
                    + "iBinder = " + iBinder);
            setBound(true);

            SensorListener.updateSteps();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MLog.i(logTag, "onServiceDisconnected componentName = " + componentName);
            setBound(false);
        }
    };

    /**
     * Shows a toast and returns when the device reports no step counter feature. The toast is
     * posted to the main handler so that this method can be called from any thread. Otherwise it
     * binds to SensorListener only when not already bound. BIND_AUTO_CREATE creates the service if
     * it is not running.
     */
    public void bindPedometerService() {

        if (!StepRecords.isStepSensorAvailable(context)) {//判断设备是否支持计步功能
            if (null != context) {
                YouPuApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        UtlsTools.showShortToast(context, "您的手机硬件不支持友运动服务！");
                    }
                });

            }
            return;
        }

        if (!isBound()) {
            if (null != context) {
                Intent bindIntent = new Intent(context, SensorListener.class);

                // 绑定service
                boolean bind = context.bindService(bindIntent,
                        serviceConnection, Context.BIND_AUTO_CREATE);

                MLog.i(logTag, "startPedometerService  bind = " + bind);
            }
        }
    }

    /**
     * Marks the feature as enabled locally without asking the server, then binds the service and
     * refreshes the step count.
     */
    public void startPedometer() {
        setOpenSport(true);

        bindPedometerService();
        SensorListener.updateSteps();
    }
}
