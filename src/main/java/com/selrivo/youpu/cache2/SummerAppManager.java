/*
 * Drives embedded web apps through MAMSDK: it registers or binds the EMM user, fetches the
 * server's app list, then opens an app by loading it directly, installing it first, or loading it
 * while an upgrade runs. A single lazily created instance holds the shared state. That state is a
 * status step (0 before setup or after a failure, 1 registering, 2 fetching the list, 3 list
 * loaded) that openApp switches on, plus maps of app details, install progress and key-to-extId
 * links, and sets of updatable and upgrading app ids. Control enters at openApp, directly or
 * through sendPushData after an OAuth call, and runs registerEmm or bindEmmUser, then fetchAppList
 * and openInstalledApp. Results reach registered SummerListener objects, sometimes posted to the
 * main handler and sometimes on the SDK or pool thread that produced them.
 */
package com.selrivo.youpu.cache2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.YouPuApplication;
import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.summer.SpringBoardActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.interfaces.ExecCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.NetWorkUtils;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.YYLog;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppData;
import com.galnovex.chaoke.base.esn.vo.app.SummerAppDetail;
import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.uap.emm.core.MAMSDK;
import com.galnovex.uap.um.runtime.UMEMMService;
import com.draveto.summer.OpenSummerActivity;
import com.draveto.summer.resource.SummerRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummerAppManager {
    private final String TAG = SummerAppManager.class.getSimpleName();
    private static SummerAppManager instance;
    /**
     * Passed as the second argument to the MAMSDK register, app-list and logout calls.
     */
    private final String noneValue = "none";
    /**
     * Written as the "id" of the first page in every load request built here.
     */
    private final String rootPageId = "root";
    /**
     * Setup step read by openApp: 0 restarts registration or binding, 1 and 2 reject a new open, 3
     * opens from the cached list; resetStatus and logout return it to 0.
     */
    private int status = 0;
    /**
     * extId : appdetail
     */
    private Map<String, SummerAppDetail> appDetails = new HashMap<>();
    /**
     * appId : progress
     */
    private Map<String, Integer> installPercents = new HashMap<>();
    /**
     * extId : appId
     */
    private Map<String, String> extIds = new HashMap<>();
    /**
     * appId
     */
    private Set<String> updatableAppIds = new HashSet<>();
    /**
     * appId
     */
    private Map<String, String> openedExtIds = new HashMap<>();

    public WVJBWebViewClient.WVJBResponseCallback getResponseCallback() {
        return responseCallback;
    }

    /**
     * JS回调
     */
    private WVJBWebViewClient.WVJBResponseCallback responseCallback;
    /**
     * App ids with a running upgrade; read only by isInProgress.
     */
    private Set<String> upgradingAppIds = new HashSet<>();
    /**
     * Stays null until the first addListener; a CopyOnWriteArrayList lets callbacks iterate on one
     * thread while another adds or removes listeners without a ConcurrentModificationException.
     */
    private List<SummerListener> listeners;

    /**
     * Listener callbacks are not all delivered on the main thread: notifyFailed and notifyPreLoad
     * run on the caller's thread, which can be a pool thread or an SDK callback thread, so
     * implementations must switch threads themselves for UI work.
     */
    public interface SummerListener {
        /**
         * extId is the opening key with everything from its first underscore removed, or "" when
         * no key maps to the app; total is always 1 from installWebApp; jsonObject is the request
         * object given to the install and may be null.
         */
        void onInstallProgress(String extId, String appId, int percent, int total, boolean isFinish, @Nullable JSONObject jsonObject);

        /**
         * Receives the numeric code passed to notifyFailed at the point of failure.
         */
        void onFailed(int status);

        void onPermissionRequired();

        void onStartLoading();

        void onAppListLoaded();

        void onNetworkUnavailable();

        void onPreLoad();
    }

    public void setResponseCallback(WVJBWebViewClient.WVJBResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    /**
     * Resource values are initialized once, with the application context, when the single instance
     * is created.
     */
    private SummerAppManager() {
        SummerRes.initResourceValue(YouPuApplication.getContext());
    }

    /**
     * The synchronized re-check ensures that two threads racing on the first call end up sharing
     * one instance.
     */
    public static SummerAppManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (SummerAppManager.class) {
            if (null != instance) {
                return instance;
            }
            instance = new SummerAppManager();
            return instance;
        }
    }


    /**
     * Sets status 1 and posts onStartLoading, then performs the network registration on a pool
     * thread. On success the "summer_registered" flag is saved so that later openApp calls at
     * status 0 go straight to bindEmmUser; on error the status returns to 0 and code 6 is
     * reported.
     */
    private void registerEmm(final SummerAppData data, final JSONObject openObject) {
        status = 1;
        YouPuApplication.getMainHandler().post(new Runnable() {
            public void run() {
                if (listeners != null) {
                    for (SummerListener listener : listeners) {
                        if (null != listener) {
                            listener.onStartLoading();
                        }
                    }
                }
            }
        });
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            public void run() {
                // A JSONException while filling these fields is only printed, and the registration
                // call still goes ahead with whatever fields were set.
                JSONObject o = new JSONObject();
                try {
                    o.put("user", data.getAccount());
                    o.put("pwd", data.getPassword());
                    o.put("enterpriseID", data.getCompanyId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                status = 1;
                MAMSDK.registerEMM(YouPuApplication.getContext(), noneValue, o, "", new YYUDACallback() {
                    @Override
                    public void onResult(JSONObject jsonO) {
                        YYLog.i(TAG, "registerEMM onResult jsonO=" + jsonO);
                        // Cleared again by logout, which forces the next open to register anew.
                        SharedPreferencesUtil.saveBoolean(YouPuApplication.getContext(), "summer_registered", true);
                        bindEmmUser(data, openObject);
                    }

                    @Override
                    public void onError(String s) {
                        YYLog.i(TAG, "registerEMM onError s=" + s);
                        resetStatus();
                        notifyFailed(6);
                    }
                });
            }
        });
    }

    /**
     * Stores the account and company id in the SDK config before the app-list request, then runs
     * on whichever thread called it: the register callback thread or the caller of openApp.
     */
    private void bindEmmUser(SummerAppData data, JSONObject openObject) {
        EMMSDKConfig.setUserId(YouPuApplication.getContext(), data.getAccount());
        EMMSDKConfig.setCompanyId(YouPuApplication.getContext(), data.getCompanyId());
        fetchAppList(data, openObject);
    }

    /**
     * Refresh path used when the list is already loaded. It asks for the system apps again,
     * filters the response by the data's ext id through chooseAppCallBackJson, marks updatable
     * entries, merges them into appDetails and posts onAppListLoaded. Unlike fetchAppList it never
     * sets status 3 or opens an app, and its onError reports 18 without resetting status.
     */
    private void fetchChosenApps(final SummerAppData data) {
        MAMSDK.getSystemApps(YouPuApplication.getContext(), noneValue, new YYUDACallback() {
            @Override
            public void onResult(final JSONObject jsonObject) {
                YYLog.i(TAG, "requestApp onResult jsonObject=" + jsonObject);
                // The response is accepted only when data.code is exactly "1"; for example,
                // {"data":{"code":"0"}} or a missing data object fails with code 17.
                if (jsonObject == null || jsonObject.optJSONObject("data") == null
                        || TextUtils.isEmpty(jsonObject.optJSONObject("data").optString("code"))
                        || !jsonObject.optJSONObject("data").optString("code").equals("1")) {
                    notifyFailed(17);
                    resetStatus();
                    return;
                }
                // Parsing moves off the SDK callback thread onto the shared pool.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject sysAppCallBackJson = null;
                        try {
                            sysAppCallBackJson = UMEMMService.chooseAppCallBackJson(YouPuApplication
                                    .getContext(), jsonObject, data.getExtId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyFailed(2);
                            resetStatus();
                            return;
                        }
                        if (sysAppCallBackJson == null) {
                            YYLog.i(TAG, "requestApp sysAppCallBackJson result is null");
                            notifyFailed(16);
                            resetStatus();
                            return;
                        }
                        JSONObject appdatas = sysAppCallBackJson.optJSONObject("data");
                        if (appdatas == null) {
                            notifyFailed(17);
                            resetStatus();
                            return;
                        }
                        JSONArray jsonArray = appdatas.optJSONArray("appdata");
                        if (jsonArray == null) {
                            notifyFailed(17);
                            resetStatus();
                            return;
                        }
                        // The payload is an array of groups, each holding an "apps" array; null
                        // groups and groups without apps are skipped, and Gson maps each apps
                        // array into SummerAppDetail objects.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.optJSONObject(i);
                            if (itemObject == null) continue;
                            JSONArray apps = itemObject.optJSONArray("apps");
                            if (apps == null) continue;
                            List<SummerAppDetail> summerApps = GsonUtils.toObject(apps.toString(), new TypeToken<List<SummerAppDetail>>() {
                            }.getType());
                            if (summerApps != null && summerApps.size() > 0) {
                                for (SummerAppDetail summerAppDetail : summerApps) {
                                    if (summerAppDetail == null) continue;
                                    // Marking before the put means the updatable set reflects
                                    // either the server's update flag or a stored version that
                                    // differs from the server version.
                                    markUpdatable(summerAppDetail);
                                    // An entry with the same app id replaces the earlier one, so
                                    // repeated fetches overwrite details rather than duplicate
                                    // them.
                                    appDetails.put(summerAppDetail.getAppId(), summerAppDetail);
                                }
                            }
                        }
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            public void run() {
                                if (listeners != null) {
                                    for (SummerListener listener : listeners) {
                                        if (null != listener) {
                                            listener.onAppListLoaded();
                                        }
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String s) {
                YYLog.i(TAG, "requestApponError s=" + s);
                notifyFailed(18);
            }
        });
    }

    /**
     * Sets status 2, requests the full app list, parses every group into appDetails on a pool
     * thread, sets status 3, posts onAppListLoaded and opens the requested app. Every failure path
     * first returns status to 0, so the next openApp restarts from registration or binding.
     * Entries are not marked updatable here; openInstalledApp does that once it finds the app
     * installed.
     */
    private void fetchAppList(final SummerAppData data, final JSONObject openObject) {
        status = 2;
        MAMSDK.getSystemApps(YouPuApplication.getContext(), noneValue, new YYUDACallback() {
            @Override
            public void onResult(final JSONObject jsonObject) {
                YYLog.i(TAG, "requestAppList onResult jsonObject=" + jsonObject);
                if (jsonObject == null || jsonObject.optJSONObject("data") == null
                        || TextUtils.isEmpty(jsonObject.optJSONObject("data").optString("code"))
                        || !jsonObject.optJSONObject("data").optString("code").equals("1")) {
                    resetStatus();
                    notifyFailed(17);
                    return;
                }
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject sysAppCallBackJson = null;
                        try {
                            sysAppCallBackJson = UMEMMService.sysAppCallBackJson(YouPuApplication
                                    .getContext(), jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            resetStatus();
                            notifyFailed(2);
                            return;
                        }
                        if (sysAppCallBackJson == null) {
                            YYLog.i(TAG, "requestAppList sysAppCallBackJson result is null");
                            resetStatus();
                            notifyFailed(1);
                            return;
                        }
                        JSONObject appdatas = sysAppCallBackJson.optJSONObject("data");
                        if (appdatas == null) {
                            resetStatus();
                            notifyFailed(2);
                            return;
                        }
                        JSONArray jsonArray = appdatas.optJSONArray("appdata");
                        if (jsonArray == null) {
                            resetStatus();
                            notifyFailed(2);
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.optJSONObject(i);
                            if (itemObject == null) continue;
                            JSONArray apps = itemObject.optJSONArray("apps");
                            if (apps == null) continue;
                            List<SummerAppDetail> summerApps = GsonUtils.toObject(apps.toString(), new TypeToken<List<SummerAppDetail>>() {
                            }.getType());
                            if (summerApps != null && summerApps.size() > 0) {
                                for (SummerAppDetail summerAppDetail : summerApps) {
                                    if (summerAppDetail == null) continue;
                                    appDetails.put(summerAppDetail.getAppId(), summerAppDetail);
                                }
                            }
                        }
                        // Status 3 is set before listeners are notified and before the open, so an
                        // openApp that arrives now takes the cached path instead of being
                        // rejected.
                        status = 3;
                        YouPuApplication.getMainHandler().post(new Runnable() {
                            public void run() {
                                if (listeners != null) {
                                    for (SummerListener listener : listeners) {
                                        if (null != listener) {
                                            listener.onAppListLoaded();
                                        }
                                    }
                                }
                            }
                        });
                        // Runs on the pool thread; openInstalledApp checks the install state here
                        // and then posts its branching to the main handler.
                        openInstalledApp(data, openObject);
                    }
                });
            }

            @Override
            public void onError(String s) {
                YYLog.i(TAG, "requestAppList onError s=" + s);
                resetStatus();
                notifyFailed(3);
            }
        });

    }

    private void resetStatus() {
        status = 0;
    }

    /**
     * The caller's object is modified in place: params.url is filled first, then the same object
     * is sent as the load request.
     */
    public void loadAppWithParams(SummerAppDetail detail, JSONObject object) {
        fillHomepageParam(detail, object);
        loadWebAppWithParams(object);
    }

    /**
     * True only for keys recorded by openApp with a non-empty ext id, until clearOpenedApps runs.
     */
    public boolean isAppOpened(final String key) {
        return !TextUtils.isEmpty(openedExtIds.get(key));
    }

    /**
     * Sets params.url to the detail's homepage when that url is empty or missing, and keeps any
     * existing url. When "params" is absent, getJSONObject throws and the empty catch leaves the
     * object unchanged.
     */
    private void fillHomepageParam(SummerAppDetail detail, JSONObject object) {
        try {
            JSONObject params = object.getJSONObject("params");
            if (params == null) {
                params = new JSONObject();
                params.put("url", detail.getHomepage());
                object.put("params", params);
            } else {
                String url = params.optString("url");
                if (TextUtils.isEmpty(url)) {
                    params.put("url", detail.getHomepage());
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Looks the id up in the set that markUpdatable fills and that a finished upgrade empties.
     */
    public boolean isUpdatable(String extId) {
        return updatableAppIds.contains(extId);
    }

    /**
     * Entry point for opening an app. Null data reports code 4, and a missing phone permission
     * stops here after posting onPermissionRequired. Status 0 sets the EMM URL and starts binding
     * or registration, which end in opening the app. Status 1 or 2 reports code 5 because setup is
     * already running. Status 3 opens from the cached list and then refreshes that list in the
     * background.
     */
    public void openApp(final SummerAppData data, final String key, final JSONObject object) {
        if (data == null) {
            YYLog.i(TAG, "openApp summerAppData is null");
            notifyFailed(4);
            return;
        }

        // 没有手机权限申请手机权限
        if (!checkPhonePermission()) {
            return;
        }

        switch (status) {
            case 0:
                YYLog.i(TAG, String.format("openApp mActivity is null"));
                MAMSDK.setEMMUrl(YouPuApplication.getContext(), data.getEmmUrl());
                // sendPushData passes a null key, so nothing is recorded, and install progress for
                // that app later finds no key and reports an empty extId.
                if (!TextUtils.isEmpty(key)) {
                    extIds.put(key, data.getExtId());
                    openedExtIds.put(key, data.getExtId());
                }
                // The saved flag decides whether the one-time registration step can be skipped.
                if (SharedPreferencesUtil.getBoolean(YouPuApplication.getContext(), "summer_registered", false)) {
                    bindEmmUser(data, object);
                } else {
                    registerEmm(data, object);
                }
                break;
            case 1:
                notifyFailed(5);
                break;
            case 2:
                notifyFailed(5);
                break;
            case 3:
                if (!TextUtils.isEmpty(key)) {
                    extIds.put(key, data.getExtId());
                    openedExtIds.put(key, data.getExtId());
                }
                // The open uses the current cache before the refresh starts, and the refresh never
                // reopens the app.
                openInstalledApp(data, object);
                fetchChosenApps(data);
                break;
        }
    }

    /**
     * Looks the detail up by the data's ext id. A miss reports code 7 and returns status to 0,
     * even when the list was already loaded. A non-empty summer home page from the data overrides
     * the detail's homepage. The install check runs on the calling thread, and the choice among
     * loading, upgrading and installing is posted to the main handler.
     */
    private void openInstalledApp(final SummerAppData data, final JSONObject object) {
        final String extId = data.getExtId();
        final SummerAppDetail detail = appDetails.get(extId);
        if (detail == null) {
            YYLog.i(TAG, String.format("open summerAppDetail is null"));
            notifyFailed(7);
            resetStatus();
            return;
        }
        final String homePage = data.getSummerHomePage();
        if (!TextUtils.isEmpty(homePage)) {
            detail.setHomepage(homePage);
        }
        final boolean isInstalled = UMEMMService.getAppStatusById(YouPuApplication.getContext(), extId);
        YYLog.i(TAG, String.format("open appId=%s, isInstalled=%s", extId, isInstalled));
        YouPuApplication.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // An entry exists only between installWebApp's first progress report and its
                // finish or error, so a second open during an install reports code 19.
                if (installPercents.containsKey(extId)) {
                    // 正在安装
                    notifyFailed(19);
                } else {
                    // For an installed app: with a request object it loads through the params
                    // path, without one through the detail's homepage. In either case, if the app
                    // is updatable, checkAndOpenApp also starts an upgrade. For example, an
                    // installed, updatable app opened with no object and no override homepage
                    // reopens the page saved at the last install or upgrade.
                    if (isInstalled) {
                        markUpdatable(detail);
                        // Defaults to the current homepage when no page was saved; the saved value
                        // is used only in the no-object, updatable branch when no override
                        // homepage was given.
                        String oldPageUrl = SharedPreferencesUtil.getString(YouPuApplication.getContext(), "summer_app_old_page_url_" + detail.getAppId(), detail.getHomepage());
                        if (object != null) {
                            if (isUpdatable(extId)) {
                                checkAndOpenApp(data, detail, object);
                            } else {
                                loadAppWithParams(detail, object);
                            }
                        } else {
                            if (isUpdatable(extId)) {
                                if (TextUtils.isEmpty(homePage)) {
                                    detail.setHomepage(oldPageUrl);//加载老地址
                                }
                                checkAndOpenApp(data, detail, object);
                            } else {
                                loadDetailWebApp(data, detail);
                            }
                        }
                    } else {
                        // 未安装，下载并安装webapp
                        checkAndInstall(detail, object);
                    }
                }
            }
        });
    }

    /**
     * Only adds ids; an id leaves the set only when an upgrade finishes.
     */
    private void markUpdatable(SummerAppDetail detail) {
        // 版本号不同、服务器代码中有标记为更新的，加入到更新列表
        if (detail.isUpdate() || hasNewVersion(detail)) {
            updatableAppIds.add(detail.getAppId());
        }
    }

    /**
     * Returns false when the server has no version or when no version was stored yet, so the first
     * install never counts as an update. For example, stored "1.0.2" against server "1.0.3"
     * returns true, and stored null returns false.
     */
    private boolean hasNewVersion(SummerAppDetail detail) {
        if (detail == null || TextUtils.isEmpty(detail.getVersion())) {
            return false;
        }
        String localVersion = SharedPreferencesUtil.getString(YouPuApplication.getContext(), versionKey(detail), null);
        if (!TextUtils.isEmpty(localVersion)) {
            if (!StringUtil.equals(localVersion, detail.getVersion())) {
                // 版本号不同，为需要更新的应用
                return true;
            }
        }
        return false;
    }

    /**
     * 缓存包的版本号
     */
    private void saveVersion(SummerAppDetail detail) {
        // An empty server version is skipped, so the previously stored value stays as
        // hasNewVersion's comparison point.
        if (detail == null || TextUtils.isEmpty(detail.getVersion())) {
            return;
        }
        SharedPreferencesUtil.saveString(ESNBaseApplication.getContext(), versionKey(detail), detail.getVersion());
    }

    /**
     * For example, app id "a1" gives "summer_app_a1_version".
     */
    private String versionKey(SummerAppDetail detail) {
        if (detail == null) {
            return null;
        }
        return "summer_app_" + detail.getAppId() + "_version";
    }

    /**
     * When offline, every listener gets onNetworkUnavailable and no install starts. When online,
     * the network type is only logged and does not change the path.
     */
    public void checkAndInstall(SummerAppDetail detail, JSONObject object) {
        if (!NetWorkUtils.isConnectivity(YouPuApplication.getContext())) {
            if (null != listeners) {
                for (SummerListener listener : listeners) {
                    if (null != listener) {
                        listener.onNetworkUnavailable();
                    }
                }
            }
        } else {
            int networkType = NetWorkUtils.getCurrentActiveNetworkType(ESNBaseApplication.getContext());
            YYLog.i(TAG, String.format("checkAndinstallWebApp networkType=%s", networkType));
            installWebApp(detail, object);
        }
    }

    /**
     * When offline, nothing is loaded, even though an older package is installed; listeners only
     * get onNetworkUnavailable. When online, the app is loaded and upgraded in both branches. The
     * order of the two calls differs only when there is no object and the network type is 1: the
     * upgrade then starts before the load.
     */
    public void checkAndOpenApp(SummerAppData data, SummerAppDetail detail, JSONObject object) {
        if (!NetWorkUtils.isConnectivity(YouPuApplication.getContext())) {
            if (null != listeners) {
                for (SummerListener listener : listeners) {
                    if (null != listener) {
                        listener.onNetworkUnavailable();
                    }
                }
            }
        } else {
            int networkType = NetWorkUtils.getCurrentActiveNetworkType(ESNBaseApplication.getContext());
            YYLog.i(TAG, String.format("checkAndinstallWebApp networkType=%s", networkType));
            if (object != null) {
                if (networkType != 1) {
                    loadAppWithParams(detail, object);
                    upgradeWebApp(detail, object);
                } else {
                    loadAppWithParams(detail, object);
                    upgradeWebApp(detail, object);
                }
            } else {
                if (networkType != 1) {
                    loadDetailWebApp(data, detail);
                    upgradeWebApp(detail, object);
                } else {
                    upgradeWebApp(detail, object);
                    loadDetailWebApp(data, detail);
                }
            }
        }
    }

    /**
     * Opens the app with the detail's homepage as the root page url.
     */
    public void loadDetailWebApp(SummerAppData data, SummerAppDetail detail) {
        loadWebApp(data, detail.getHomepage());
    }

    /**
     * Starts the SDK download and install. Each progress report stores its percent under the app
     * id. On finish the entry is removed and the homepage and version are saved, so later opens
     * and version checks see this package. Listeners receive the key that maps to this app, cut at
     * its first underscore: for example, key "crm_2" becomes "crm".
     */
    public void installWebApp(SummerAppDetail detail, JSONObject jsonObject) {
        final String appId = detail.getAppId();
        try {
            MAMSDK.installWebApp(YouPuApplication.getContext(), appId, detail.getVersion(), detail.getDownloadURL(), new YYUDACallback() {
                @Override
                public void onResult(final JSONObject result) {
                    YYLog.i(TAG, "installWebApp onResult jsonObject=" + result);
                    // optInt yields 0 when "percent" or "isfinish" is missing, so a report without
                    // "isfinish" counts as unfinished.
                    final int percent = result.optInt("percent");
                    installPercents.put(appId, percent);
                    boolean isFinished = result.optInt("isfinish") == 1 ? true : false;
                    if (isFinished) {
                        installPercents.remove(appId);
                        SharedPreferencesUtil.saveString(YouPuApplication.getContext(), "summer_app_old_page_url_" + appId, detail.getHomepage());
                        // 新包，缓存版本号
                        saveVersion(detail);
                    }
                    if (listeners != null) {
                        for (SummerListener listener : listeners) {
                            if (null != listener) {
                                // When several keys map to the app, the reverse lookup keeps the
                                // last match in HashMap order, and it returns "" when none match.
                                String extId = findKeyByValue(extIds, appId);
                                if (extId.contains("_")) {
                                    extId = extId.substring(0, extId.indexOf("_"));
                                }
                                listener.onInstallProgress(extId, appId, percent, 1, isFinished, jsonObject);
                            }
                        }
                    }
                }

                @Override
                public void onError(final String s) {
                    YYLog.i(TAG, "installWebApp onError s=" + s);
                    // Removing the entry lets a later open proceed instead of reporting code 19,
                    // and resumeInstalls no longer retries this app.
                    installPercents.remove(appId);
                    notifyFailed(13);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored. The same listener can be added twice and then receives every event once per
     * registration.
     */
    public void addListener(SummerListener listener) {
        if (null != listener) {
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.add(listener);
        }
    }

    /**
     * List.remove drops only the first matching registration.
     */
    public void removeListener(SummerListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Builds {"appid": extId, "params": {"id": "root", "url": src, "pageParam": {code, extend,
     * extendInfo}}} and fires onPreLoad before the load. If the load fails and a detail is cached
     * for the ext id, the app is installed again without a request object.
     */
    private void loadWebApp(SummerAppData data, String src) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            JSONObject pageParam = new JSONObject();
            pageParam.put("code", data.getCode());
            pageParam.put("extend", data.getExtend());
            pageParam.put("extendInfo", data.getExtendInfo());
            param.put("id", rootPageId);
            param.put("url", src);
            param.put("pageParam", pageParam);
            jsonObject.put("appid", data.getExtId());
            jsonObject.put("params", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyPreLoad();
        MAMSDK.loadWebApp(YouPuApplication.getContext(), jsonObject, OpenSummerActivity.class, new YYUDACallback() {
            @Override
            public void onResult(JSONObject jsonObject) {

            }

            @Override
            public void onError(String s) {
                SummerAppDetail detail = appDetails.get(data.getExtId());
                Log.d(TAG, "src is null , summer appid is " + data.getExtId());
                if (detail != null) {
                    checkAndInstall(detail, null);
                }
            }
        });
    }

    /**
     * Forces params.id to the root page id; if "params" is missing, the empty catch lets the
     * request go out unchanged. On a load error the app is installed again with the same request
     * object, so progress listeners receive it.
     */
    public void loadWebAppWithParams(final JSONObject params) {
        notifyPreLoad();
        try {
            JSONObject param = params.getJSONObject("params");
            param.put("id", rootPageId);
        } catch (JSONException e) {
        }
        MAMSDK.loadWebApp(YouPuApplication.getContext(), params, OpenSummerActivity.class, new YYUDACallback() {
            @Override
            public void onResult(JSONObject jsonObject) {

            }

            @Override
            public void onError(String s) {
                String appId = params.optString("appid");
                SummerAppDetail detail = appDetails.get(params.optString("appid"));
                if (detail != null) {
                    checkAndInstall(detail, params);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread rather than being posted.
     */
    private void notifyPreLoad() {
        if (listeners != null) {
            for (SummerListener listener : listeners) {
                if (null != listener) {
                    listener.onPreLoad();
                }
            }
        }
    }

    /**
     * Also runs on the caller's thread, which for fetchAppList failures is a pool thread.
     */
    private void notifyFailed(int status) {
        if (listeners != null) {
            for (SummerListener listener : listeners) {
                if (null != listener) {
                    listener.onFailed(status);
                }
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
     * context rather than from an activity; the request travels as a string under "push_data".
     */
    public void startSpringBoard(JSONObject params) {
        Intent i = new Intent(YouPuApplication.getContext(), SpringBoardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("push_data", params.toString());
        YouPuApplication.getContext().startActivity(i);
    }

    /**
     * Turns the query string into the push payload shape that sendPushData checks. For example,
     * "?appid=a1&page=index.html&foo=1" gives {"appid":"a1","qz_id":<current user's qz
     * id>,"params":{"url":"index.html","pageParam":{"foo":"1"}}}. "oauth_extendInfo" and all
     * unknown names go into pageParam.
     */
    public void openFromUri(String url) {
        Uri uri = Uri.parse(url);
        JSONObject root = new JSONObject();
        try {
            JSONObject each = new JSONObject();
            JSONObject params = new JSONObject();
            Set<String> names = uri.getQueryParameterNames();
            String qz_id = "";
            for (String name : names) {
                String host = uri.getQueryParameter(name);
                if (name.equals("appid")) {
                    root.put("appid", host);
                } else if (name.equals("page")) {
                    each.put("url", host);
                } else if (name.equals("oauth_extendInfo")) {
                    params.put("oauth_extendInfo", host);
                } else if (name.equals("qz_id")) {
                    qz_id = host;
                } else {
                    params.put(name, uri.getQueryParameter(name));
                }
            }
            // A non-numeric qz_id makes Integer.valueOf throw. The catch then skips adding params
            // to root, and the activity still starts with only appid in the payload.
            root.put("qz_id", Integer.valueOf(StringUtil.isEmptyOrNull(qz_id) ? String.valueOf(UserInfoManager.getInstance().getQzId()) : qz_id));
            each.put("pageParam", params);
            root.put("params", each);
        } catch (Exception e) {
        }
        Intent i = new Intent(YouPuApplication.getContext(), SpringBoardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("push_data", root.toString());
        YouPuApplication.getContext().startActivity(i);
    }

    public boolean isAppInstalled(String appId) {
        return UMEMMService.getAppStatusById(YouPuApplication.getContext(), appId);
    }

    /**
     * Checks that appid is non-empty, qz_id is positive, and params and pageParam are objects,
     * reporting code 8 or 9 otherwise. A missing params or pageParam object makes getJSONObject
     * throw, which is only printed, so no code is reported. It then runs the app OAuth request and
     * hands its result to handleOauthResult.
     */
    public void sendPushData(JSONObject pushJson) {
        if (pushJson == null) {
            notifyFailed(8);
            return;
        }
        try {
            String appId = pushJson.optString("appid");
            if (TextUtils.isEmpty(appId)) {
                notifyFailed(9);
                return;
            }
            int qz_id = pushJson.optInt("qz_id");
            if (qz_id <= 0) {
                notifyFailed(9);
                return;
            }
            JSONObject paramsObj = pushJson.getJSONObject("params");
            if (paramsObj == null) {
                notifyFailed(9);
                return;
            }
            final JSONObject pageParamJson = paramsObj.getJSONObject("pageParam");
            if (pageParamJson == null) {
                notifyFailed(9);
                return;
            }
            String oauthExtendInfo = pageParamJson.optString("oauth_extendInfo");
            // The same object is passed on to openApp as the request, so the pageParam changes
            // made below are visible when the app loads.
            final JSONObject pushData = pushJson;
            AppDataManager.getInstance().appOauth(appId, String.valueOf(qz_id), oauthExtendInfo, "1", new ExecCallback<String>() {
                public void onPreExecute() {
                    YouPuApplication.getMainHandler().post(new Runnable() {
                        public void run() {
                            if (null != listeners) {
                                for (SummerListener listener : listeners) {
                                    if (null != listener) {
                                        listener.onStartLoading();
                                    }
                                }
                            }
                        }
                    });
                }

                public void onResult(int status, String jsonResult) {
                    handleOauthResult(status, jsonResult);
                }

                // Here status is the OAuth callback's result status, not the manager's step field.
                // Error code "0" with data opens the app only for the SDK type checked below;
                // other types end silently, with no failure reported.
                public void handleOauthResult(int status, String jsonResult) {
                    Jmodel<SummerAppData> appDetail = GsonUtils.getJmodel(jsonResult, SummerAppData.class);
                    if (appDetail == null) {
                        notifyFailed(10);
                        return;
                    }
                    if ("0".equals(appDetail.getError_code())) {
                        SummerAppData summerAppData = appDetail.getData();
                        if (summerAppData == null) {
                            notifyFailed(11);
                            return;
                        }
                        if (StringUtil.equals("iuap", summerAppData.getSdkType())) {
                            try {
                                // These writes go into the pageParam nested inside pushData, so
                                // the loaded page receives the codes returned by OAuth.
                                pageParamJson.put("code", summerAppData.getCode());
                                pageParamJson.put("extend", summerAppData.getExtend());
                                pageParamJson.put("extendInfo", summerAppData.getExtendInfo());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A null key means this open records no key-to-extId link.
                            openApp(summerAppData, null, pushData);
                        }
                    } else {
                        YYLog.i(TAG, "sendPushData getAppOauth status=" + status);
                        notifyFailed(12);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the SDK upgrade. A finished report removes the app from both the upgrading and
     * updatable sets and saves the version and homepage. When a request object is given, its
     * params.url is filled if empty. Every report clears the cached detail's update flag, so
     * markUpdatable relies on version comparison for that entry until the list is fetched again.
     */
    private void upgradeWebApp(SummerAppDetail detail, final JSONObject jsonObject) {
        final String appId = detail.getAppId();
        try {
            MAMSDK.upgradeWebApp(YouPuApplication.getContext(), appId, detail.getVersion(), detail.getDownloadURL(), new YYUDACallback() {
                @Override
                public void onResult(JSONObject result) {
                    YYLog.i(TAG, "upgradeWebApp onResult jsonObject=" + result);
                    int percent = result.optInt("percent");
                    boolean isFinished = result.optInt("isfinish") == 1 ? true : false;
                    // Kept in the set until the finish or error callback arrives.
                    upgradingAppIds.add(appId);
                    if (isFinished) {
                        upgradingAppIds.remove(appId);
                        updatableAppIds.remove(appId);
                        saveVersion(detail);
                        SharedPreferencesUtil.saveString(YouPuApplication.getContext(), "summer_app_old_page_url_" + appId, detail.getHomepage());
                    }
                    if (jsonObject != null) {
                        fillHomepageParam(detail, jsonObject);
                    }
                    if (listeners != null) {
                        Iterator it = listeners.iterator();
                        while (it.hasNext()) {
                            SummerListener listener = (SummerListener) it.next();
                        }
                    }
                    SummerAppDetail appDetail = appDetails.get(appId);
                    if (appDetail != null) {
                        appDetail.setUpdate(false);
                    }
                }

                @Override
                public void onError(final String s) {
                    YYLog.i(TAG, "upgradeWebApp onError s=" + s);
                    // Besides the upgrading set, the error also clears any install progress
                    // recorded for the same id.
                    installPercents.remove(appId);
                    upgradingAppIds.remove(appId);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status and the registered flag are reset before the permission check, so even when the EMM
     * logout call is skipped the next openApp registers again.
     */
    public void logout() {
        status = 0;
        SharedPreferencesUtil.saveBoolean(YouPuApplication.getContext(), "summer_registered", false);
        // 无手机权限，直接返回
        if (checkPhonePermission()) {
            MAMSDK.logoutEMM(YouPuApplication.getContext(), noneValue, "", new YYUDACallback() {
                @Override
                public void onResult(JSONObject jsonObject) {
                    YYLog.i(TAG, "logoutEMM onResult jsonObject=" + jsonObject);
                }

                @Override
                public void onError(String s) {
                    YYLog.i(TAG, "logoutEMM onError s=" + s);
                    notifyFailed(15);
                }
            });
        }
    }

    /**
     * Re-keys the app-id progress map by opening key, with each key cut at its first underscore.
     * For example, progress {"a1":40} and links {"crm_1":"a1","crm_2":"a1"} give {"crm":40},
     * because both keys collapse to the same name; apps with no linked key are left out.
     */
    public Map<String, Integer> getInstallPercents() {
        Map<String, Integer> percents = new HashMap<>();
        String extId;
        if (installPercents != null && installPercents.size() > 0) {
            Set<String> keySets = installPercents.keySet();
            for (String appId : keySets) {
                int value = installPercents.get(appId);
                List<String> keys = findKeysByValue(extIds, appId);
                if (keys != null && keys.size() > 0) {
                    for (String eId : keys) {
                        if (eId.contains("_")) {
                            extId = eId.substring(0, eId.indexOf("_"));
                        } else {
                            extId = eId;
                        }
                        percents.put(extId, value);
                    }
                }
            }
        }
        return percents;
    }

    /**
     * Whether an upgrade of the app is running (from its first progress report until it finishes).
     */
    public boolean isInProgress(String appId) {
        return upgradingAppIds.contains(appId);
    }

    /**
     * The argument is looked up as a key of extIds, the mapped id is then looked up in the
     * progress map, and -1 means either lookup missed. For example, links {"crm_1":"a1"} and
     * progress {"a1":40} give 40 for "crm_1".
     */
    public int getInstallPercent(String appId) {
        int percent = -1;
        if (extIds.containsKey(appId)) {
            String extId = extIds.get(appId);
            if (installPercents.containsKey(extId)) {
                percent = installPercents.get(extId);
            }
        }
        return percent;
    }

    /**
     * 有手机权限返回true，没有手机权限返回false
     *
     * @return
     */
    private boolean checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(YouPuApplication.getContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            YouPuApplication.getMainHandler().post(new Runnable() {
                public void run() {
                    if (listeners != null) {
                        for (SummerListener listener : listeners) {
                            if (null != listener) {
                                listener.onPermissionRequired();//等待权限申请
                            }
                        }
                    }
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Only the opened keys are dropped; extIds keeps its links, so progress can still be mapped
     * back to keys.
     */
    public void clearOpenedApps() {
        if (openedExtIds != null && openedExtIds.size() > 0) {
            openedExtIds.clear();
        }
    }

    /**
     * Starts the install again for every app with recorded progress and a cached detail; when
     * offline, each such app triggers a separate onNetworkUnavailable round.
     */
    public void resumeInstalls() {
        if (installPercents != null && installPercents.size() > 0) {
            Set<String> keySets = installPercents.keySet();
            for (String appId : keySets) {
                SummerAppDetail detail = appDetails.get(appId);
                if (detail != null) {
                    checkAndInstall(detail, null);
                }
            }
        }
    }

    /**
     * Scans every entry, so with several matching keys the last one in HashMap iteration order
     * wins, and that order is unspecified; returns "" when nothing matches.
     */
    private String findKeyByValue(Map<String, String> map, String appId) {
        String extId = "";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            extId = appId.equals(entry.getValue()) ? entry.getKey() : extId;
        }
        return extId;
    }

    /**
     * Collects every key whose value equals the argument, in HashMap iteration order, and returns
     * an empty list when none match.
     */
    public List<String> findKeysByValue(Map<String, String> map, String value) {
        List<String> keys = new ArrayList<>();
        Set<String> keysSet = map.keySet();
        for (String key : keysSet) {
            if (map.get(key).equals(value)) {
                keys.add(key);
            }
        }
        return keys;
    }

}
