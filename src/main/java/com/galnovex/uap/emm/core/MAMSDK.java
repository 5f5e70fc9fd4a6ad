package com.galnovex.uap.emm.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.emm.data.YYUniversalDataAccessor;
import com.galnovex.emm.data.YYUniversalHttpDataAccessor;
import com.galnovex.emm.util.ToastUtils;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for the EMM server and app center. Each server call reads the base URL from
 * EMMSDKConfig.getEmmUrl when it runs, so the URL set at that moment is the one used.
 */
public final class MAMSDK {

    /**
     * 构造函数
     * constructor
     */
    private MAMSDK() {

    }

    /**
     * 设置Debug开关，上线时开关必须关闭。<br>
     * setDebug for app. open the switch when debug, close the switch when product.<br>
     *
     * @param isDebug 是否开启调试
     */
    public static void setDebug(boolean isDebug) {
        // Sets a static flag shared by the whole process until it is set again.
        EMMSDKConfig.isDebug = isDebug;

    }

    /**
     * 切换环境的接口
     * setEMMUrl
     */
    public static void setEMMUrl(Context mContext, String emmUrl) {
        EMMSDKConfig.setEmmUrl(mContext, emmUrl);
    }

    /**
     * Emm启动时发送启动请求给Emm服务器<br>
     * 该函数属于发起一个异步请求，函数返回，并不代表请求完成。函数执行完毕后是否需要关闭App根据实际情况进行处理<br>
     * registerEMM post the registration request of app to Server.<br>
     * it's an asynchronous process, the function is not mean the process is complete.<br>
     * On this base you can do action what you want to, if you want to close your app, or not.<br>
     *
     * @param mContext  android的ui上下文,org.android.Context
     * @param tp        本次请求的tp。默认为：none<br>
     *                  Current tp.Default:none
     * @param reqData   发送给AppServer的post请求的data参数，键值对。keyValues<br>
     * @param token     请求的token
     * @param mCallBack 请求结束回调。callback on completion
     */
    public static void registerEMM(Context mContext, String tp, final JSONObject reqData, String token, YYUDACallback mCallBack) {
        // Uses the configured EMM URL; the next overload takes an explicit one.
        registerEMM(mContext, EMMSDKConfig.getEmmUrl(mContext), tp, reqData, token, mCallBack);
    }

    /**
     * Emm启动时发送启动请求给Emm服务器<br>
     * 该函数属于发起一个异步请求，函数返回，并不代表请求完成。函数执行完毕后是否需要关闭App根据实际情况进行处理<br>
     * registerEMM post the registration request of app to Server.<br>
     * it's an asynchronous process, the function is not mean the process is complete.<br>
     * On this base you can do action what you want to, if you want to close your app, or not.<br>
     *
     * @param mContext  android的ui上下文,org.android.Context
     * @param emmurl    emm服务器地址
     * @param tp        本次请求的tp。默认为：none<br>
     *                  Current tp.Default:none
     * @param reqData   发送给AppServer的post请求的data参数，键值对。keyValues<br>
     * @param token     请求的token
     * @param mCallBack 请求结束回调。callback on completion
     */
    public static void registerEMM(Context mContext, String emmurl, String tp, final JSONObject reqData, String token, YYUDACallback mCallBack) {
        // Type 1 selects registration in ReportManager.register.
        ReportManager.register(mContext, emmurl, tp, reqData, token, mCallBack, 1);
    }

    /**
     * 设备入驻注册
     *
     * @param mContext
     * @param mCallBack
     */
    public static void registerEMM(Context mContext, YYUDACallback mCallBack) {
        // This is a separate flow from the other registerEMM overloads. It posts only basic device
        // fields, with no user, token or tp.
        ReportManager.znRegister(mContext, EMMSDKConfig.getEmmUrl(mContext), mCallBack);
    }

    /**
     * 注销登录
     *
     * @param mContext
     * @param tp
     * @param token
     * @param mCallBack
     */
    public static void logoutEMM(Context mContext, String tp, String token, YYUDACallback mCallBack) {
        // Type 0 selects logout. The empty JSONObject is passed on, but the logout body carries
        // only the device id.
        ReportManager.register(mContext, EMMSDKConfig.getEmmUrl(mContext), tp, new JSONObject(), token, mCallBack, 0);
    }


    /**
     * 注销登录，适配老版本
     *
     * @param mContext
     * @param tp
     * @param token
     * @param mCallBack
     */
    public static void logoutEMMForAncient(Context mContext, String tp, String token, YYUDACallback mCallBack) {
        // Same as logoutEMM, but the request omits the tp parameter.
        ReportManager.registerForAncient(mContext, EMMSDKConfig.getEmmUrl(mContext), tp, new JSONObject(), token, mCallBack, 0);
    }

    /**
     * 注销登录
     *
     * @param mContext
     * @param emmurl
     * @param tp
     * @param reqData
     * @param token
     * @param mCallBack
     */
    public static void logoutEMM(Context mContext, String emmurl, String tp, final JSONObject reqData, String token, YYUDACallback mCallBack) {
        ReportManager.register(mContext, emmurl, tp, reqData, token, mCallBack, 0);
    }


    /**
     * 通过appstore拉取应用列表。<br>
     * get apps that installed from appstore by this
     *
     * @param mContext  android的ui上下文,org.android.Context
     * @param tp        本次请求的tp。默认为：none<br>
     *                  Current tp.Default:none
     * @param mCallBack 请求结束回调<br>callback on completion
     * @throws JSONException
     */
    public static void getAppLisEMM(Context mContext, String tp, JSONObject userData, YYUDACallback mCallBack) throws JSONException {
        String appId = "";//拉取列表不需要提供appid
        // The request runs only when NOLoginCallbackResult returns false. That method also
        // receives the callback, so a true result means this call sends nothing itself.
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.getAppList(mContext, tp, userData, mCallBack);
        }
    }

    /***
     * 自动发现emm
     * @param mContext
     * @param tp
     * @param userData userName;companyId
     * @param mCallBack
     */
    public static void aotuFind(Context mContext, String tp, JSONObject userData, YYUDACallback mCallBack) {
        ReportManager.aotuFind(mContext, userData, mCallBack);
    }

    /**
     * 获取资料
     *
     * @param mContext
     * @param tp
     * @param mCallBack
     */
    public static void getDoc(Context mContext, String tp, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/document/getdocs";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        JSONObject mdmData = new JSONObject();
        // A JSONException is only printed; the request still goes out with the keys added before
        // it.
        try {
            mdmData.put("userid", EMMSDKConfig.getUserId(mContext));//用户名
            //设备ID
            mdmData.put("deviceid", EMMSDKConfig.getDeviceId(mContext));
            mdmData.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapRequestParams.put("tp", tp);
        mapRequestParams.put("data", mdmData.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 获取个人信息
     *
     * @param mContext
     * @param tp
     * @param mCallBack
     */
    public static void getUserInfo(Context mContext, String tp, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/deviceinfo/getUserInfo";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        // The user code goes as a plain form field rather than inside a "data" JSON string, and tp
        // is not sent.
        mapRequestParams.put("usercode", EMMSDKConfig.getUserId(mContext));
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 意见反馈
     *
     * @param mContext
     * @param tp
     * @param reqData
     * @param mCallBack
     */
    public static void feedBack(Context mContext, String tp, final JSONObject reqData, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/problemFeedback/addProblem";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        // tp is always sent as "none", whatever the caller passes.
        mapRequestParams.put("tp", "none");
        mapRequestParams.put("data", reqData.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 修改密码
     *
     * @param mContext
     * @param tp
     * @param oldPass
     * @param newPass
     * @param mCallBack
     */
    public static void modifyPass(Context mContext, String tp, String oldPass, String newPass, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/deviceinfo/updateuserpass";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        // The user code and both passwords go as separate form fields; tp is not sent.
        mapRequestParams.put("usercode", EMMSDKConfig.getUserId(mContext));
        mapRequestParams.put("oldpass", oldPass);
        mapRequestParams.put("newpass", newPass);
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 修改头像
     *
     * @param mContext
     * @param tp
     * @param filePath
     * @param mCallBack
     */
    public static void modifyAvatar(Context mContext, String tp, String filePath, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/userservice/updateImg";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        // This is a raw Map because the values mix Strings and a File. The "imginfo" entry holds
        // the File object itself.
        Map mapRequestParams = new HashMap();
        mapRequestParams.put("usercode", EMMSDKConfig.getUserId(mContext));
        mapRequestParams.put("tp", tp);
        mapRequestParams.put("imginfo", new File(filePath));
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 获取系统应用列表
     *
     * @param mContext
     * @param tp
     * @param mCallBack
     */
    public static void getSystemApps(Context mContext, String tp, YYUDACallback mCallBack) {
        JSONObject mdmData = new JSONObject();
        try {
            // plugins receives the string from addPluginKey, not an object, so it is nested as
            // quoted text, e.g. "plugins":"{\"summer\":\"\",\"im\":\"\"}". A failure here is only
            // printed, and the request is still sent with the keys added so far.
            mdmData.put("plugins", addPluginKey());
            mdmData.put("userid", EMMSDKConfig.getUserId(mContext));
            mdmData.put("deviceid", EMMSDKConfig.getDeviceId(mContext));
            mdmData.put("os", "android");
            mdmData.put("tenantCode", EMMSDKConfig.getCompanyId(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/cloudapp/getsystemapps";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();

        mapRequestParams.put("tp", tp);
        mapRequestParams.put("data", mdmData.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 获取用户常用应用
     *
     * @param mContext
     * @param tp
     * @param mCallBack
     */
    public static void getUserCommonApps(Context mContext, String tp, JSONObject userData, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/cloudapp/getuserapps";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        try {
            // This mutates the caller's userData: plugins and tenantCode are added or overwritten,
            // and the object keeps them after the call. userData must not be null.
            userData.put("plugins", addPluginKey());
            userData.put("tenantCode", EMMSDKConfig.getCompanyId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapRequestParams.put("tp", tp);
        mapRequestParams.put("data", userData.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 获取追加应用
     *
     * @param mContext
     * @param tp
     * @param mCallBack
     */
    public static void getRecommendedApps(Context mContext, String tp, JSONObject userData, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/cloudapp/getotherapps";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        try {
            // Same mutation of the caller's userData as in getUserCommonApps.
            userData.put("plugins", addPluginKey());
            userData.put("tenantCode", EMMSDKConfig.getCompanyId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapRequestParams.put("tp", tp);
        mapRequestParams.put("data", userData.toString());

        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 修改用户应用
     *
     * @param mContext
     * @param tp
     * @param mCallBack
     */
    public static void updateUserApps(Context mContext, String tp, JSONObject userData, YYUDACallback mCallBack) {
        String endpoint = EMMSDKConfig.getEmmUrl(mContext) + "/mobem/cloudapp/modifyusercategoryapp";
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, endpoint);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        try {
            // Only tenantCode is added here; unlike the app list calls, no plugins entry is sent.
            userData.put("tenantCode", EMMSDKConfig.getCompanyId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapRequestParams.put("tp", tp);
        mapRequestParams.put("data", userData.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 获取本地应用列表。<br>
     * get apps that you installed local by this
     *
     * @param mContext  android的ui上下文,org.android.Context
     * @param mCallBack 请求结束回调<br>callback on completion
     * @throws JSONException
     */
    public static void getLocalAppList(Context mContext, YYUDACallback mCallBack) throws JSONException {
        String appId = "";//拉取列表不需要提供appid
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.getLocalAppList(mContext, EMMSDKConfig.getUserId(mContext), mCallBack);
        }
    }

    /**
     * 安装应用
     *
     * @param mContext
     * @param appUrl    应用的下载地址
     * @param mCallBack
     * @throws JSONException
     */
    public static void installWebApp(Context mContext, String appId, String appName, String appUrl, YYUDACallback mCallBack) throws JSONException {
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            // installWebApp, upgradeWebApp and installSummerApp all call the same
            // AppCenterManager.installWebApp. They differ only in the two booleans: (false,
            // false), (true, false) and (true, true).
            AppCenterManager.installWebApp(mContext, EMMSDKConfig.getUserId(mContext), appId, appName, appUrl, false, false, mCallBack);
        }
    }

    /**
     * 安装应用，适配老版本
     *
     * @param mContext
     * @param appId
     * @param mCallBack
     * @throws JSONException
     */
    public static void installWebAppForAncient(Context mContext, String appId, YYUDACallback mCallBack) throws JSONException {
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.installWebAppForAncient(mContext, EMMSDKConfig.getUserId(mContext), appId, mCallBack);
        }
    }

    /**
     * 升级应用
     *
     * @param mContext
     * @param appUrl    应用的下载地址
     * @param mCallBack
     * @throws JSONException
     */
    public static void upgradeWebApp(Context mContext, String appId, String appName, String appUrl, YYUDACallback mCallBack) throws JSONException {
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.installWebApp(mContext, EMMSDKConfig.getUserId(mContext), appId, appName, appUrl, true, false, mCallBack);
        }
    }

    /**
     * 安装Summer类型应用
     *
     * @param mContext
     * @param appUrl    应用的下载地址
     * @param mCallBack
     * @throws JSONException
     */
    public static void installSummerApp(Context mContext, String appId, String appName, String appUrl, YYUDACallback mCallBack) throws JSONException {
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.installWebApp(mContext, EMMSDKConfig.getUserId(mContext), appId, appName, appUrl, true, true, mCallBack);
        }
    }

    /**
     * 卸载应用
     *
     * @param mContext
     * @param appId     xApp ID
     * @param mCallBack
     * @throws JSONException
     */
    public static void removeWebApp(Context mContext, String appId, YYUDACallback mCallBack) throws JSONException {
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.removeWebApp(mContext, EMMSDKConfig.getUserId(mContext), appId, mCallBack);
        }
    }

    /**
     * 卸载应用，适配老版本
     *
     * @param mContext
     * @param appId     xApp ID
     * @param mCallBack
     * @throws JSONException
     */
    public static void removeWebAppForAncient(Context mContext, String appId, YYUDACallback mCallBack) throws JSONException {
        if (!AppCenterManager.NOLoginCallbackResult(mContext, appId, mCallBack)) {
            AppCenterManager.removeWebAppForAncient(mContext, EMMSDKConfig.getUserId(mContext), appId, mCallBack);
        }
    }


    /**
     * 利用appID加载应用
     *
     * @param mContext
     * @param token
     * @param activityClass
     */
    public static void loadWebApp(Context mContext, JSONObject token, Class activityClass) {
        // optString yields "" when "appid" is absent, and that empty id is what gets looked up.
        String appId = token.optString("appid");
        // Loading requires a logged-in user (non-empty user id). This overload has no callback, so
        // a missing login only shows a toast.
        if (TextUtils.isEmpty(EMMSDKConfig.getUserId(mContext))) {
            ToastUtils.showLong(mContext, "请先登录");
        } else {
            loadWeb(mContext, appId, token, activityClass, null);
        }
    }

    /**
     * 利用appID加载应用，结果通过回调返回
     *
     * @param mContext
     * @param token
     * @param activityClass
     * @param mCallBack
     */
    public static void loadWebApp(Context mContext, JSONObject token, Class activityClass, YYUDACallback mCallBack) {
        String appId = token.optString("appid");
        if (TextUtils.isEmpty(EMMSDKConfig.getUserId(mContext))) {
            ToastUtils.showLong(mContext, "请先登录");
            // Unlike the overload above, the caller is also told of the missing login through
            // onError.
            mCallBack.onError("未登录");
        } else {
            loadWeb(mContext, appId, token, activityClass, mCallBack);
        }
    }

    /**
     * 加载应用的实现方法
     *
     * @param mContext
     * @param appId
     * @param token
     * @param activityClass
     * @param mCallBack     可为null
     */
    private static void loadWeb(Context mContext, String appId, JSONObject token, Class activityClass, YYUDACallback mCallBack) {
        Intent intent = new Intent(mContext, activityClass);
        // An empty location means the app is not installed. With a null callback, every failure in
        // this method is silent.
        String appUrlStr = YYUDALoca.getAppLoca(mContext, appId);
        if (TextUtils.isEmpty(appUrlStr)) {
            if (mCallBack != null) {
                mCallBack.onError("应用未安装");
            }
        } else {
            // The app is looked up first in the current user's records, then in the shared
            // instance used for local apps.
            EmmAppInfo appInfo = AppXDBUtils.getInstance(EMMSDKConfig.getUserId(mContext)).find(appId);
            //本地应用
            if (appInfo == null) {
                appInfo = AppXDBUtils.getInstance("").find(appId);
            }
            if (appInfo != null) {
                intent.putExtra("AndroidFilePath", "file:///" + appUrlStr + "/" + appId + "/" + appInfo.getInstalledVersion() + "/www/");
                // The JSON text of the token's "params" object, when it has one, is passed to the
                // activity as a string extra.
                JSONObject params = token.optJSONObject("params");
                if (params != null) {
                    intent.putExtra("params", params.toString());
                }
                // NEW_TASK lets the activity start from a non-Activity context such as the
                // Application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                if (mCallBack != null) {
                    try {
                        // Success is reported as the string "true" as soon as startActivity
                        // returns, not when the page has loaded.
                        mCallBack.onResult(new JSONObject().put("success", "true"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (mCallBack != null) {
                mCallBack.onError("未找到完整应用，请删除重新下载");
            }
        }
    }


    /**
     * Reads the public static PLUGIN_VERSION of optional plugin classes by reflection, so this
     * works whether or not they are on the classpath. Any failure (class missing, field absent or
     * not public, value not a String) leaves that version as "". The result is a JSON string such
     * as {"summer":"","im":""}.
     */
    public static String addPluginKey() throws JSONException {

        String summerVersion = "";
        try {
            Class<?> frameManager = Class.forName("com.draveto.summer.plugin.FrameManager");
            Field field = frameManager.getField("PLUGIN_VERSION");
            summerVersion = (String) field.get(null);

        } catch (Exception e) {
            // 未集成该插件时版本为空
        }

        String imVersion = "";
        try {
            Class<?> cordovaInvokerUtil = Class.forName("com.galnovex.sns.im.util.CordovaInvokerUtil");
            Field field = cordovaInvokerUtil.getField("PLUGIN_VERSION");
            imVersion = (String) field.get(null);
        } catch (Exception e) {
            // 未集成该插件时版本为空
        }

        JSONObject json = new JSONObject();
        json.put("summer", summerVersion);
        json.put("im", imVersion);
        return json.toString();
    }
}
