/*
 * Gathers device facts for a management client: app version, telephony and memory handles, a
 * device JSON from UMDevice in the uap data package, screen metrics, the Wi-Fi SSID, the battery
 * level and, unless the stored "bprotected" preference is true, a JSON list of installed apps.
 * Every constructor stores the context, opens the "UAPHomeConfigure" preferences and then runs
 * init, which reads that preference. Most getters query a system service or re-read a key from the
 * device JSON on each call and cache the answer in a field. As a result, toString shows only the
 * values whose getter has already run. The battery level arrives asynchronously through a one-shot
 * receiver.
 */
package com.galnovex.emm.config;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.uap.apm.data.RootManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.DONUT)
public class PhoneInfo {
    /**
     * JSON summaries of installed apps, filled by getAppName. The list is created lazily and is
     * only ever appended to.
     */
    private List<JSONObject> listJsonObjects;
    private String usercode = "";
    private String phonenumber = "";
    private String memory = "";
    private String storage = "";
    private String batteryleft = "";
    private String devicename = "";
    private String model = "";
    private String style = "";
    private String os = "";
    private String osversion = "";
    private String deviceid = "";
    private String imei = "";
    private String uuid = "";
    private String wifimac = "";
    private String wifiip = "";
    private String cpu = "";
    private String screensize = "";
    private String screenresolution = "";
    private String pixeldensity = "";
    private String batteryvoltage = "";
    private String batterycapacity = "";
    private String wifiprotocol = "";
    /**
     * Starts as "Y" while the other descriptive fields start empty, and no method here changes it.
     */
    private String bluetoothprotocol = "Y";
    private String frontcameraresolution = "";
    private String rearcameraresolution = "";
    private String gyro = "";
    private String orientationsensor = "";
    private String distancesensors = "";
    private String lightsensor = "";
    private String compass = "";
    private String rooted = "";
    private String managestatus = "";
    private String devicestatus = "";
    private String mdmversion = "";
    private String mdmversioncode = "";
    /**
     * "Y" or "N", set by init from the stored "bprotected" preference, or replaced later through
     * setBprotected.
     */
    private String bprotected="";
    /**
     * Cache for getTrackflag, refreshed from preferences on every call.
     */
    private String trackflag="";
    private String enterpriseID="";
    private String passwd="";


    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * Returns the SSID captured once in init, so a later change of network is not reflected.
     */
    public String getSsid() {
        Log.v("ssid", ": " + ssid);
        return ssid;
    }

    private String ssid = "";

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    private List<AppInfo> appInfos;
    private AppInfoProvider provider;

    public String getEnterpriseID() {
        return enterpriseID;
    }

    public void setEnterpriseID(String enterpriseID) {
        this.enterpriseID = enterpriseID;
    }

    public String getBprotected() {
        return bprotected;
    }

    public void setBprotected(String bprotected) {
        this.bprotected = bprotected;

    }

    /**
     * Replaced in init by the device JSON. If building it throws, it stays an empty object, and
     * getModel, getOs and similar getters then log the missing-key exception and return their
     * field's earlier value, normally "".
     */
    private JSONObject devinfo = new JSONObject();


    Context context;
    TelephonyManager telephonyManager = null;
    ActivityManager am = null;
    /**
     * Reused by every getMemory call, which refills it before reading.
     */
    ActivityManager.MemoryInfo mi = null;
    String tmDevice, tmSerial, tmPhone, androidId;
    SharedPreferences shared;

    public List<JSONObject> getListJsonObjects() {
        return listJsonObjects;
    }

    public void setListJsonObjects(List<JSONObject> listJsonObjects) {
        this.listJsonObjects = listJsonObjects;
    }

    /**
     * Only this constructor registers the battery receiver. Objects built with the other two keep
     * level at 0, so getBatteryleft reports "0%". A registration failure is swallowed and has the
     * same effect.
     */
    public PhoneInfo(Context context) {
        this.context = context;
        shared=context.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
        try {
            context.registerReceiver(this.batteryReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        }catch (Exception e){

        }
        init(context);
    }

    public PhoneInfo(Context context,String usercode) {
        this.context = context;
        this.usercode = usercode;
        shared=context.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
        init(context);
    }

    /**
     * Persists b as "bprotected" before init runs, so init already sees the new value. apply
     * writes to disk in the background, but the in-memory preferences are updated at once.
     */
    public PhoneInfo(Context context,boolean b) {
        this.context = context;
        shared=context.getSharedPreferences("UAPHomeConfigure", Context.MODE_PRIVATE);
        shared.edit().putBoolean("bprotected", b).apply();
        init(context);
    }
    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }
    /**
     * Reads "trackflag" from preferences each time and falls back to "0" when it was never stored.
     */
    public String getTrackflag() {
        trackflag=shared.getString("trackflag","0");
        return trackflag;
    }


    private void init(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // If the package lookup fails, mdmversion and mdmversioncode stay "".
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            mdmversion = versionName;
            mdmversioncode = String.valueOf(versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mi = new ActivityManager.MemoryInfo();
        try {
            devinfo = com.galnovex.uap.apm.data.UMDevice.getDeviceInfo(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The width and height come from the current display metrics, for example "1080 x 1920".
        pixeldensity = this.context.getResources().getDisplayMetrics().density + "";
        screenresolution = this.context.getResources().getDisplayMetrics().density + "";
        screensize = this.context.getResources().getDisplayMetrics().widthPixels + " x " + this.context.getResources().getDisplayMetrics().heightPixels;
        // When the preference is absent or false, the app list is built eagerly here through
        // AppInfoProvider. When it is true, this is skipped and listJsonObjects stays null until
        // getAppName is called.
        if(shared != null){
            if(!shared.getBoolean("bprotected", false)){
                bprotected="N";
                getAppName(this.context);//获取应用列表
            }else
                bprotected="Y";
        }
        // The SSID is read once here and never refreshed.
        ssid= com.galnovex.uap.apm.data.UMDevice.getSsid(this.context);
    }

    public String getUsercode() {
        return usercode;
    }

    /**
     * Reads the line number on each call and never stores it in phonenumber. A null or empty
     * number gives "", and a longer one is cut to its first 20 characters.
     */
    public String getPhonenumber() {

        return TextUtils.isEmpty(telephonyManager.getLine1Number()) ? "" :
                (telephonyManager.getLine1Number().length() > 20 ? telephonyManager.getLine1Number().substring(0, 20) : telephonyManager.getLine1Number());
    }

    /**
     * The byte counts are divided as longs before the float conversion, so fractions of a megabyte
     * are dropped. Example: 1,610,612,736 bytes free of 4,294,967,296 gives 1536 and 4096 MB, used
     * 2560 and 62.5%, so the result is "62.50% 2560.00M已用  4.00G".
     */
    public String getMemory() {
        am.getMemoryInfo(mi);
        //可用内存
        float avil = mi.availMem / 1024 / 1024;
        //全部内存
        float total = mi.totalMem / 1024 / 1024;
        //已使用内存
        float used = total - avil;
        //占用内存
        float use = 100f * used / total;
        // This pattern prints two decimals and no leading zero below one, so 0.5 becomes ".50".
        DecimalFormat df = new DecimalFormat(".00");

        String totalvar;
        // Totals of at least 1024 MB are shown in G, smaller ones in M.
        if ((total / 1024f) >= 1)
            totalvar = df.format(total / 1024f) + "G";
        else
            totalvar = df.format(total) + "M";

        return df.format(use) + "% " + df.format(used) + "M已用  " + totalvar;
    }

    /**
     * Works in MB on external storage. Example: a total of 32768 MB with 8192 MB available gives
     * busy 24576 and use 75%, so the result is "75.00% 24576.00M已用  32.00G".
     */
    public String getStorage() {
        String stral = "";
        //获取手机的总存储：
        float Torg = TotalMemory();
        //获取手机的已用存储：
        float Aorg = BusyMemory();
        // A zero total returns the fixed no-card message instead of figures.
        if (Torg == 0) {
            //不存在sdcard
            stral = "SD卡不存在";
        } else {
            //总空间
            String totalvar;
            DecimalFormat df = new DecimalFormat(".00");
            if ((Torg / 1024) >= 1)
                totalvar = df.format(Torg / 1024) + "G";
            else
                totalvar = df.format(Torg) + "MB";
            // Queries StatFs again, so the percentage can differ slightly from the Aorg figure
            // shown beside it.
            float use = 100f * BusyMemory() / TotalMemory();
            //已使用的空间

            float used = Aorg;
            stral = df.format(use) + "% " + df.format(used) + "M已用  " + totalvar;
        }
        return stral;
    }

    /**
     * Busy space is the total minus the blocks available to apps, in MB.
     */
    public float BusyMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        float blockSize = stat.getBlockSize();
        float availableBlocks = stat.getAvailableBlocks();
        // The block product is taken in float, so large volumes do not overflow int.
        return TotalMemory() - (blockSize * availableBlocks) / 1024 / 1024;
    }

    public float TotalMemory() {
        //外部存储总容量（MB）
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        float blockSize = stat.getBlockSize();
        float totalBlocks = stat.getBlockCount();
        return (blockSize * totalBlocks) / 1024 / 1024;
    }

    /**
     * Reflects the level from the one receiver delivery, or 0 if none arrived.
     */
    public String getBatteryleft() {
        batteryleft = level + "%";
        return batteryleft;
    }

    /**
     * Returns the same manufacturer string as getManufacturer and stores it in devicename.
     */
    public String getDevicename() {
        try {
            devicename = android.os.Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devicename;
    }

    public String getModel() {
        try {
            model = devinfo.getString("model");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    public String getStyle() {
        return "android";
    }

    public String getOs() {
        try {
            os = devinfo.getString("os");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return os;
    }

    public String getOsversion() {
        try {
            osversion = devinfo.getString("version_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return osversion;
    }

    public String getDeviceid() {
        try {
            deviceid = devinfo.getString("deviceid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceid;
    }

    public String getImei() {
        imei = telephonyManager.getDeviceId();
        return imei;
    }

    public String getWifimac() {
        try {
            wifimac = devinfo.getString("wfaddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wifimac;
    }

    public String getWifiip() {
        try{
            wifiip=com.galnovex.uap.apm.data.UMDevice.getWifiIP(context);
        }catch (Exception e){
            wifiip="";
        }
        return wifiip;
    }

    public String getCpu() {
        try {
            cpu = devinfo.getString("cpu");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cpu;
    }

    /**
     * Reads the "deviceid" key and updates the deviceid field. The uuid field is left untouched.
     */
    public String getUuid() {
        try {
            deviceid = devinfo.getString("deviceid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceid;
    }

    public String getScreensize() {
        return screensize;
    }

    public String getScreenresolution() {
        return screenresolution;
    }

    public String getPixeldensity() {
        return pixeldensity;
    }

    public String getBatteryvoltage() {
        return batteryvoltage;
    }

    public String getBatterycapacity() {
        return batterycapacity;
    }

    public String getWifiprotocol() {
        return wifiprotocol;
    }

    public String getBluetoothprotocol() {
        return bluetoothprotocol;
    }

    public String getFrontcameraresolution() {
        return frontcameraresolution;
    }

    public String getRearcameraresolution() {
        return rearcameraresolution;
    }

    public String getGyro() {
        return gyro;
    }

    public String getOrientationsensor() {
        return orientationsensor;
    }

    public String getDistancesensors() {
        return distancesensors;
    }

    public String getLightsensor() {
        return lightsensor;
    }

    public String getCompass() {
        return compass;
    }

    /**
     * Asks RootManager on every call. The rooted field is not updated.
     */
    public String getRooted() {
        return RootManager.isRooted() ? "Y" : "N";
    }

    public int getIntegerRooted() {
        return RootManager.isRooted() ? 1 : 0;
    }

    public String getManagestatus() {
        return managestatus;
    }

    public String getDevicestatus() {
        return devicestatus;
    }

    public String getMdmversioncode() {
        return mdmversioncode;
    }

    public String getMdmversion() {
        return mdmversion;
    }

    public JSONObject getDevinfo() {
        return devinfo;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    public ActivityManager getAm() {
        return am;
    }

    public ActivityManager.MemoryInfo getMi() {
        return mi;
    }

    public BroadcastReceiver getBatteryReceiver() {
        return batteryReceiver;
    }

    public int getLevel() {
        return level;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
     * almost immediately. Because the receiver unregisters itself on that first delivery, level is
     * a single snapshot taken at construction. A missing extra yields 0.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 不需要再收听了，所以unregister()它
            context.unregisterReceiver(this);
            // 取得现在的电池水平
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            Log.v("level", "level :" + level);
        }
    };
    int level;

    /**
     * Each call asks the provider for all apps again and appends them, so a second call, for
     * example after init already ran it, lists every app twice. The shared list itself is
     * returned, not a copy.
     */
    public List<JSONObject> getAppName(Context context) {
            if (provider == null) {
                provider = new AppInfoProvider(context);
            }
        if(listJsonObjects==null) {
            listJsonObjects = new ArrayList<>();
        }

            appInfos = provider.getAllApps();
            for (int i = 0; i <appInfos.size();i++) {
                JSONObject jsonObject = new JSONObject();
                // Each app becomes one object with five keys. If a put throws, that app is skipped
                // and the loop continues.
                try {
                    jsonObject.put("packagename",appInfos.get(i).getPackname());
                    jsonObject.put("name", appInfos.get(i).getAppname());
                    jsonObject.put("version", appInfos.get(i).getVersion());
                    jsonObject.put("app_size", appInfos.get(i).getApp_size());
                    jsonObject.put("author", appInfos.get(i).getAuthor());
                    listJsonObjects.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            Log.i("yyy","appInfos :"+appInfos.get(i).getPackname());
            }

        return listJsonObjects;
    }



    /**
     * Prints cached fields rather than calling the getters, so values such as model or imei appear
     * empty until their getters have run.
     */
    @Override
    public String toString() {
        return "PhoneInfo [usercode=" + usercode + ", phonenumber="
                + phonenumber + ", memory=" + memory + ", storage=" + storage
                + ", batteryleft=" + batteryleft + ", devicename=" + devicename
                + ", model=" + model + ", style=" + style + ", os=" + os
                + ", osversion=" + osversion + ", deviceid=" + deviceid
                + ", imei=" + imei + ", uuid=" + uuid + ", wifimac=" + wifimac
                + ", wifiip=" + wifiip + ", cpu=" + cpu + ", screensize="
                + screensize + ", screenresolution=" + screenresolution
                + ", pixeldensity=" + pixeldensity + ", batteryvoltage="
                + batteryvoltage + ", batterycapacity=" + batterycapacity
                + ", wifiprotocol=" + wifiprotocol + ", bluetoothprotocol="
                + bluetoothprotocol + ", frontcameraresolution="
                + frontcameraresolution + ", rearcameraresolution="
                + rearcameraresolution + ", gyro=" + gyro
                + ", orientationsensor=" + orientationsensor
                + ", distancesensors=" + distancesensors + ", lightsensor="
                + lightsensor + ", compass=" + compass + ", rooted=" + rooted
                + ", managestatus=" + managestatus + ", devicestatus="
                + devicestatus + ", mdmversion=" + mdmversion + ", devinfo="
                + devinfo + ", context=" + context + ", telephonyManager="
                + telephonyManager + ", am=" + am + ", mi=" + mi
                + ", tmDevice=" + tmDevice + ", tmSerial=" + tmSerial
                + ", tmPhone=" + tmPhone + ", androidId=" + androidId
                + ", batteryReceiver=" + batteryReceiver + ", level=" + level
                + "]";
    }

    private String userType;

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

   /**
    * Returns "" if the package cannot be found.
    */
   public String getVersionCode(Context context){
       String excuteVersion = "";
       PackageManager manager = context.getPackageManager();
       try {
           PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
           excuteVersion +=  info.versionCode + "";
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }
       return excuteVersion;
   }
    public String getVersionName(Context context)
    {
        String excuteVersion = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // A null versionName is concatenated as the text "null".
            excuteVersion += info.versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return excuteVersion;
    }

    /**
     * Returns the label of this app as resolved by the package manager.
     */
    public String getAppname(Context context){//获取应用名称
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(pm).toString();
    }
}
