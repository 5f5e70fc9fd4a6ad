/*
 * Sends device registration, logout, auto-discovery and device check-in requests to the EMM
 * server. Each public entry adds a fixed path to a base URL, fills a string map (usually "tp" and
 * "data") and passes it to YYUniversalHttpDataAccessor.post with the caller's callback, so every
 * result arrives through that callback rather than a return value. register and registerForAncient
 * choose registration or logout from an int type. Registration reads hardware details through
 * PhoneInfo, nests them into a report with clientGetData, then adds the access token. No state is
 * kept between calls.
 */
package com.galnovex.uap.emm.core;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.config.PhoneInfo;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUniversalDataAccessor;
import com.galnovex.emm.data.YYUniversalHttpDataAccessor;
import com.galnovex.uap.apm.data.UMDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动管理函数
 */
public class ReportManager {

    /**
     * Type 1 posts to base plus "/mobem/deviceinfo/report" with the token, and type 0 posts to
     * base plus "/mobem/deviceinfo/logout", where the token goes unused. Any other value sends
     * nothing and never calls the callback. For example, base "B" with type 1 posts to
     * "B/mobem/deviceinfo/report".
     */
    public static void register(Context mContext, String emmurl, String tp, final JSONObject reqData, String token, YYUDACallback mCallBack, int type) {
        if (type == 1) {
            // 注册
            registerEmm(mContext, emmurl + "/mobem/deviceinfo/report", tp, reqData, token, mCallBack);
        } else if (type == 0) {
            // 注销
            logoutEmm(mContext, emmurl + "/mobem/deviceinfo/logout", tp, reqData, mCallBack);
        }
    }


    /**
     * Registration takes the same path as register; only the logout branch differs, and it sends
     * its request without the tp field.
     */
    public static void registerForAncient(Context mContext, String emmurl, String tp, final JSONObject reqData, String token, YYUDACallback mCallBack, int type) {
        if (type == 1) {
            registerEmm(mContext, emmurl + "/mobem/deviceinfo/report", tp, reqData, token, mCallBack);
        } else if (type == 0) {
            logoutEmmForAncient(mContext, emmurl + "/mobem/deviceinfo/logout", tp, reqData, mCallBack);
        }
    }


    /**
     * 完成注销登录
     *
     * @param mContext
     * @param emmurl
     * @param tp
     * @param reqData
     * @param mCallBack
     */
    private static void logoutEmm(Context mContext, String emmurl, String tp, final JSONObject reqData, YYUDACallback mCallBack) {
        // reqData is not read here; the request body carries only the device id from UMDevice.
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, emmurl);
        Map<String, String> mapRequestParams = new HashMap<>();
        mapRequestParams.put("tp", tp);
        // The body is assembled as text with single-quoted key and value, not through JSONObject,
        // so the device id is placed into the string exactly as returned.
        mapRequestParams.put("data", "{'deviceid':'" + UMDevice.getDevicesId(mContext) + "'}");
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 完成注销登录，适配老版本（不带tp）
     *
     * @param mContext
     * @param emmurl
     * @param tp
     * @param reqData
     * @param mCallBack
     */
    private static void logoutEmmForAncient(Context mContext, String emmurl, String tp, final JSONObject reqData, YYUDACallback mCallBack) {
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, emmurl);
        Map<String, String> mapRequestParams = new HashMap<>();
        // Unlike logoutEmm, no "tp" entry is put in the map, so the request has the data field
        // alone.
        mapRequestParams.put("data", "{'deviceid':'" + UMDevice.getDevicesId(mContext) + "'}");
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 获取PhoneInfo
     *
     * @param mContext
     * @return
     */
    private static PhoneInfo getPhoneInfo(Context mContext, boolean b) {
        // The flag goes straight to the PhoneInfo constructor; registerEmm passes false and
        // znRegisterEMM passes true.
        return new PhoneInfo(mContext, b);
    }

    /**
     * 完成注册
     *
     * @param mContext
     * @param emmurl
     * @param tp
     * @param reqData
     * @param token
     * @param mCallBack
     */
    private static void registerEmm(Context mContext, String emmurl, String tp, final JSONObject reqData, String token, YYUDACallback mCallBack) {
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, emmurl);
        Map<String, String> mapRequestParams = new HashMap<>();
        // optString returns "" for a missing key, so a reqData without "user", "enterpriseID" or
        // "pwd" sends empty strings in those places, not an error.
        PhoneInfo phoneInfo = getPhoneInfo(mContext, false);
        phoneInfo.setUsercode(reqData.optString("user"));//用户名
        phoneInfo.setEnterpriseID(reqData.optString("enterpriseID"));//企业id
        phoneInfo.setPasswd(reqData.optString("pwd"));
        mapRequestParams.put("tp", tp);// 默认:none
        // clientGetData()获取客户端硬件相关信息。
        String strData = clientGetData(mContext, phoneInfo);

        // The report text is parsed back into an object so that "accesstoken" can be added as a
        // top-level key beside appcontext, servicecontext, deviceinfo and serviceid.
        JSONObject data = null;
        try {
            data = new JSONObject(strData);
            data.put("accesstoken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mapRequestParams.put("data", data.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }

    /**
     * 自动发现解析emm
     *
     * @param mContext
     * @param userData
     * @param mCallBack
     */
    public static void aotuFind(Context mContext, JSONObject userData, YYUDACallback mCallBack) {
        // The base URL comes from the stored configuration, not from a parameter, and tp is fixed
        // to "none".
        String emmurl = EMMSDKConfig.getEmmUrl(mContext);
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, emmurl + "/emmserver/config/list");
        Map<String, String> mapRequestParams = new HashMap<>();
        String param;
        mapRequestParams.put("tp", "none");
        JSONObject data = new JSONObject();
        // Only "companyId" is read from userData and sent as "corpcode"; if it is absent,
        // optString sends "".
        try {
            data.put("corpcode", userData.optString("companyId"));
        } catch (JSONException e) {
        }
        param = data.toString();
        mapRequestParams.put("data", param);
        vDAO.post(mapRequestParams, mCallBack);
    }

    /******************
     * 收集数据并上传 start
     ********************************/

    /**
     * 获取手机信息
     *
     * @param context
     * @return 返回手机信息
     */
    public static String clientGetData(Context context, PhoneInfo phoneinfo) {

        // Builds a report with four top-level keys: appcontext (user, password and user type plus
        // empty placeholders), servicecontext (the device params and empty action fields),
        // deviceinfo (device id and Wi-Fi MAC) and serviceid, which is always "umGeoRegService".
        org.json.JSONObject reportinfo = new org.json.JSONObject();

        org.json.JSONObject appcontext = new org.json.JSONObject();
        org.json.JSONObject servicecontext = new org.json.JSONObject();
        org.json.JSONObject deviceinfo = new org.json.JSONObject();
        org.json.JSONObject params = new org.json.JSONObject();

        org.json.JSONArray json_array = new org.json.JSONArray();

        try {
            appcontext.put("sessionid", "");
            appcontext.put("appid", "");
            appcontext.put("user", phoneinfo.getUsercode());
            appcontext.put("pass", phoneinfo.getPasswd());
            appcontext.put("token", "");
            appcontext.put("tabid", "");
            appcontext.put("funcid", "");
            appcontext.put("userid", "");
            appcontext.put("usertype", phoneinfo.getUserType());
            appcontext.put("groupid", "");

            params.put("usercode", phoneinfo.getUsercode());
            params.put("phonenumber", phoneinfo.getPhonenumber());
            params.put("memory", phoneinfo.getMemory());
            params.put("storage", phoneinfo.getStorage());
            params.put("batteryleft", phoneinfo.getBatteryleft());
            String devicename = "";
            // The adapter name is read only with the
            // Bluetooth permission, and the adapter is null on devices without Bluetooth.
            if (context.getPackageManager().checkPermission("android.permission.BLUETOOTH", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                BluetoothAdapter vBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (vBluetoothAdapter != null) {
                    devicename = vBluetoothAdapter.getName();
                }
            }
            // The Bluetooth name is kept only when it is non-null and non-empty; otherwise,
            // including when the permission is missing or the device has no adapter, PhoneInfo's
            // device name is used.
            if (devicename == null || "".equals(devicename)) {
                devicename = phoneinfo.getDevicename();
            }
            params.put("devicename", devicename);
            params.put("model", phoneinfo.getModel());
            params.put("style", phoneinfo.getStyle());
            params.put("os", phoneinfo.getOs());
            params.put("osversion", phoneinfo.getOsversion());
            params.put("deviceid", phoneinfo.getDeviceid());
            params.put("imei", phoneinfo.getImei()); // imei设备号
            params.put("uuid", phoneinfo.getUuid());
            params.put("wifimac", phoneinfo.getWifimac());
            params.put("wifiip", phoneinfo.getWifiip());
            params.put("ssid", phoneinfo.getSsid());
            params.put("trackflag", phoneinfo.getTrackflag());

            params.put("cpu", phoneinfo.getCpu());
            params.put("screensize", phoneinfo.getScreensize());
            params.put("screenresolution", phoneinfo.getScreenresolution());
            params.put("pixeldensity", phoneinfo.getPixeldensity());
            params.put("batteryvoltage", phoneinfo.getBatteryvoltage());
            params.put("batterycapacity", phoneinfo.getBatterycapacity());
            params.put("wifiprotocol", phoneinfo.getWifiprotocol());
            params.put("bluetoothprotocol", phoneinfo.getBluetoothprotocol());
            params.put("frontcameraresolution", phoneinfo.getFrontcameraresolution());
            params.put("rearcameraresolution", phoneinfo.getRearcameraresolution());
            params.put("gyro", phoneinfo.getGyro());
            params.put("orientationsensor", phoneinfo.getOrientationsensor());
            params.put("distancesensors", phoneinfo.getDistancesensors());
            params.put("lightsensor", phoneinfo.getLightsensor());
            params.put("compass", phoneinfo.getCompass());
            params.put("rooted", phoneinfo.getRooted());
            params.put("mdmversion", phoneinfo.getMdmversion());
            params.put("bprotected", phoneinfo.getBprotected());
            params.put("companyid", phoneinfo.getEnterpriseID());

            // Each entry of PhoneInfo's app list is copied into the array; a null or empty list
            // still produces an "app_list" key holding an empty array.
            List<org.json.JSONObject> appList = phoneinfo.getListJsonObjects();

            if (appList != null && appList.size() > 0) {
                for (int i = 0; i < appList.size(); i++) {
                    json_array.put(appList.get(i));
                }
            }
            params.put("app_list", json_array);// 增加app列表项
            servicecontext.put("params", params);
            servicecontext.put("actionid", "");
            servicecontext.put("callback", "");
            servicecontext.put("viewid", "");
            servicecontext.put("actionname", "");
            deviceinfo.put("devid", phoneinfo.getDeviceid());
            deviceinfo.put("wfaddress", phoneinfo.getWifimac());
            reportinfo.put("appcontext", appcontext);

            reportinfo.put("servicecontext", servicecontext);
            reportinfo.put("deviceinfo", deviceinfo);
            reportinfo.put("serviceid", "umGeoRegService");

        } catch (org.json.JSONException ex) {
            // A failing put stops the sequence, so the keys after it are missing and the partly
            // filled report is still returned.
            ex.printStackTrace();
        }

        // appcontext含密码，不写入日志
        EMMSDKConfig.showLog("UAPHomeHelper", "json :" + servicecontext.toString());

        // The returned text contains the password under appcontext, which is why only
        // servicecontext is logged above.
        String info = reportinfo.toString();

        return info;
    }

    /*******************
     * 收集数据并上传 end
     *********************************/

    /**
     * 设备入驻注册
     *
     * @param mContext
     * @param url
     * @param mCallBack
     */
    public static void znRegister(Context mContext, String url, YYUDACallback mCallBack) {
        // Check-in sends no token, tp or user data; only the device fields assembled in
        // znRegisterEMM.
        znRegisterEMM(mContext, url + "/mobem/deviceinfo/reportForZnzz", mCallBack);
    }

    /**
     * 完成注册
     *
     * @param mContext
     * @param emmurl
     * @param mCallBack
     */
    private static void znRegisterEMM(Context mContext, String emmurl, YYUDACallback mCallBack) {
        YYUniversalDataAccessor vDAO = YYUniversalHttpDataAccessor.getInstance(mContext, emmurl);
        Map<String, String> mapRequestParams = new HashMap<String, String>();
        // Passing true here selects PhoneInfo's other construction mode; only six device fields
        // are read from it.
        PhoneInfo phoneInfo = getPhoneInfo(mContext, true);
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("deviceid", phoneInfo.getDeviceid());
            deviceInfo.put("model", phoneInfo.getModel());
            deviceInfo.put("os", phoneInfo.getOs());
            deviceInfo.put("imei", phoneInfo.getImei());
            deviceInfo.put("devicename", phoneInfo.getDevicename());
            deviceInfo.put("osversion", phoneInfo.getOsversion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other requests, the device JSON goes under the "deviceinfo" key instead of
        // "data", and no "tp" entry is added.
        mapRequestParams.put("deviceinfo", deviceInfo.toString());
        vDAO.post(mapRequestParams, mCallBack);
    }
}
