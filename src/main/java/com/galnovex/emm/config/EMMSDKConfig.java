/*
 * Static settings for the EMM SDK: preference file and key names, server endpoint paths, a debug
 * log switch, and the stored company id, user id and server URL. Each getter returns the copy in
 * memory and, when that is null or empty, reads the value back from CacheDataBase under
 * SP_MAME_EMM with "" as the default. Each setter updates both the memory copy and the store, so
 * later getters skip the read.
 */
package com.galnovex.emm.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.uap.apm.utils.CacheDataBase;

/**
 * emm_sdk 相关配置类
 */
public final class EMMSDKConfig {
    //开发调试日志总开关
    public static boolean isDebug = true;
    //SharedPreference 名称
    public static String SP_MAME_EMM = "emm_sp";
    //保存用户userId的key
    public static String EMM_USER_ID = "user_id";
    //保存 emm Server URl 的key
    public static String EMM_URL = "emm_url";
    /**
     * Null until a getter or setter runs; an empty value counts as not loaded, so while the stored
     * value is empty every getter call reads storage again.
     */
    private static String companyId;
    private static String userId;
    private static String emmUrl;

    //保存 tenantCode 的key
    public static String TENANT_CODE = "tenantCode";
    /**
     * 发起用户登录-登出请求
     */
    public static final String EMM_REPORT_LOGOUT = "/mobem/deviceinfo/logout"; //登出
    public static final String EMM_REPORT_REPORT = "/mobem/deviceinfo/report"; //登入

    /**
     * 心跳
     */
    public static final String EMM_COMMAND = "/mobem/command/action/";

    /**
     * 地理位置
     */
    public static final String EMM_LOCATION = "/mobem/geo/report";

    /**
     * 推送策略地址
     */
    public static final String STRATEGYURL = "/mobem/push/strategy";


    /**
     * 用户信息
     */
    public static final String USER_INFO = "/mobem/deviceinfo/getUserInfo";

    /**
     * 获取应用列表
     */
    public static final String GETAPPLIST = "/mobem/app/getapps";
    /**
     * 用户云应用列表
     */
    public static final String GET_USER_APPS = "/mobem/cloudapp/getuserapps";

    /**
     * 过滤已添加至我的应用的系统分类应用列表
     */
    public static final String GET_SYSTEM_APPS = "/mobem/cloudapp/getsystemapps";

    /**
     * 已添加至我的应用的云应用外的其他系统应用
     */
    public static final String GET_OTHER_APPS = "/mobem/cloudapp/getotherapps";

    /**
     * 我的应用的修改与保存
     */
    public static final String MODIFY_USER_CATEGORY_APP = "/mobem/cloudapp/modifyusercategoryapp";

    /**
     * app更新地址
     */
    public static final String AOTU_FIND = "/emmserver/config/list";

    /**
     * app常用应用列表同步更新接口
     */
    public static final String SYNCCOMMONAPP = "/mobem/app/modifyusercategoryapp";

    /**
     * 获取文档列表
     */
    public static final String GET_DOC = "/mobem/document/getdocs";

    /**
     * 网关直接上传接口
     */
    public static final String MA_SERVER = "/umserver/core";
    /**
     * 上传头像
     */
    public static final String MODIFYPAVATAR = "/mobem/userservice/updateImg";

    /**
     * 修改密码
     */
    public static final String MODIFYPWD = "/mobem/deviceinfo/updateuserpass";
    /**
     * 问题反馈
     */
    public static final String FEEDBACK = "/mobem/problemFeedback/addProblem";

    /**
     * [手动]消息日志
     */
    public static void showLog(String tag, String msg) {
        // Logs at verbose level only while isDebug is true.
        if (EMMSDKConfig.isDebug)
            Log.v(tag, msg);
    }

    /**
     * [手动]获取IMEI
     */
    public static String getDeviceId(Context context) {
        String DeviceId = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the phone-state permission and can return null.
        DeviceId = tm.getDeviceId();
        if (Build.VERSION.SDK_INT > 8) {
            // Build.SERIAL exists from API 9, so only then is the serial placed before the IMEI.
            // For example, serial "ABC" and IMEI "123" give "ABC123", and a null IMEI gives
            // "ABCnull".
            DeviceId = Build.SERIAL + DeviceId; // 格式+内容 例：SERIAL+IMEI号
        }
        return DeviceId;

    }

    /**
     * [手动]获取公司ID
     */
    public static String getCompanyId(Context context) {
        if (TextUtils.isEmpty(companyId)) {
            CacheDataBase cache = new CacheDataBase(context, SP_MAME_EMM);
            companyId = cache.read(TENANT_CODE, "");
        }
        return companyId;
    }
    /**
     * [手动]设置公司ID
     */
    public static void  setCompanyId(Context context, String id) {
        // Setting the memory copy first means the getter returns the new id at once, without
        // reading storage.
        companyId = id;
        CacheDataBase cache = new CacheDataBase(context, SP_MAME_EMM);
        cache.keep(TENANT_CODE, id);
    }
    /**
     * [手动]获取用户ID
     */
    public static String getUserId(Context context) {
        if (TextUtils.isEmpty(userId)) {
            CacheDataBase cache = new CacheDataBase(context, SP_MAME_EMM);
            userId = cache.read(EMM_USER_ID, "");
        }
        return userId;
    }


    /**
     * [手动]设置用户ID
     */
    public static void setUserId(Context context, String id) {
        userId = id;
        CacheDataBase cache = new CacheDataBase(context, SP_MAME_EMM);
        cache.keep(EMM_USER_ID, id);
    }

    /**
     * [手动]获取EMM服务器地址
     */
    public static String getEmmUrl(Context context) {
        if (TextUtils.isEmpty(emmUrl)) {
            CacheDataBase cache = new CacheDataBase(context, SP_MAME_EMM);
            emmUrl = cache.read(EMM_URL, "");
        }
        return emmUrl;
    }

    /**
     * [手动]设置EMM服务器地址
     */
    public static void setEmmUrl(Context context, String url) {
        emmUrl = url;
        CacheDataBase cache = new CacheDataBase(context, SP_MAME_EMM);
        cache.keep(EMM_URL, url);
    }

    /**
     * [手动]判断设备是否连接网络
     */
    private boolean isConn(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        // No active network counts as not connected; otherwise the result is that network's
        // isAvailable.
        if (network != null) {
            bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }
}
