/*
 * Collects app-performance records into the local database whenever ResourceUtils.isColect allows
 * it. init wires the pieces together: a delayed settings fetch, the crash handler, an optional
 * one-shot location fix, activity lifecycle callbacks and a background startApp. startApp writes
 * one launch row keyed by its launch time, which endApp later finds through ConfigInstance to add
 * traffic, end time and coordinates. Page and network records follow the same start-then-finish
 * pattern, matched by page hash code or by the newest row for a URL. Every insert path trims its
 * table by LIMT_NUM once it reaches MAX_NUM.
 */
package com.galnovex.uap.apm.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.uap.apm.data.APMDeviceInfo;
import com.galnovex.uap.apm.data.ApmCrashHandler;
import com.galnovex.uap.apm.data.ConfigInstance;
import com.galnovex.uap.apm.data.NetInfo;
import com.galnovex.uap.apm.database.ApmDBUtils;
import com.galnovex.uap.apm.database.apmtables.ApmActionInfo;
import com.galnovex.uap.apm.database.apmtables.ApmAppInfo;
import com.galnovex.uap.apm.database.apmtables.ApmCrashInfo;
import com.galnovex.uap.apm.database.apmtables.ApmNetInfo;
import com.galnovex.uap.apm.database.apmtables.ApmViewInfo;
import com.galnovex.uap.apm.location.APMLocationCallBack;
import com.galnovex.uap.apm.location.APMLocationListener;
import com.galnovex.uap.apm.location.APMLocationServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class ApmService {
    private Context mContext;
    /**
     * Total packet count at startApp; endApp subtracts it to get the traffic since launch. Only
     * this instance sets it, so startApp and endApp must run on the same instance.
     */
    private long traffic;//应用启动时的流量
    private long startPageTime;
    /**
     * Activities created since init; onActivityDestroyed removes them and calls endApp when the
     * list is already empty.
     */
    private List<Activity> activityList;
    /**
     * Filled by the location callback; they stay 0.0 until a fix arrives, and endApp writes
     * whatever value they hold.
     */
    private double longitude;//经度
    private double latitude;//纬度

    /**
     * Each call builds a new instance, so the fields above are not shared between instances.
     */
    public static ApmService getInstance(Context context){
        return new ApmService(context);
    }

    private ApmService(Context context) {
        mContext =  context;
    }

    public  void init( final Application application){
        if(ResourceUtils.isColect(mContext)){
            activityList = new ArrayList<>();
            // The Handler binds to the calling thread's Looper, so init must run on a thread that
            // has one; the settings fetch runs 15000 ms later and any exception it throws is
            // discarded.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    try {
                        new ColectApmInfo().getApmSetting(application);
                    }catch (Exception e){

                    }

                }
            }, 15000);
            ApmCrashHandler.getInstance().init(application);
            if(ResourceUtils.isClectLocat(mContext)){
                // Only the first provider found, in the order network, gps, passive, is used. With
                // seconds set to 1 the request interval is 1000 ms, and each listener stops itself
                // after its first fix, so this yields a single location.
                LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                List<String> providers = locationManager.getAllProviders();
                if(providers.contains(LocationManager.NETWORK_PROVIDER)){
                    APMLocationServiceManager.getLocation(mContext, LocationManager.NETWORK_PROVIDER, 1,
                            new APMLocationListener(mContext, 1, new APMLocationCallBack() {
                                @Override
                                public void success(Location location) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    Log.d("yyapm","net_latitude = "+latitude+"  ; longitude = "+longitude );
                                }
                            }));
                }else if(providers.contains(LocationManager.GPS_PROVIDER)){
                    APMLocationServiceManager.getLocation(mContext, LocationManager.GPS_PROVIDER, 1,
                            new APMLocationListener(mContext, 1, new APMLocationCallBack() {
                                @Override
                                public void success(Location location) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    Log.d("yyapm","gps_latitude = "+latitude+"  ; longitude = "+longitude );
                                }
                            }));
                }else if(providers.contains(LocationManager.PASSIVE_PROVIDER)){
                    // APMLocationServiceManager.location treats every mode but gps as network, so
                    // this branch also registers for network updates.
                    APMLocationServiceManager.getLocation(mContext, LocationManager.PASSIVE_PROVIDER, 1,
                            new APMLocationListener(mContext, 1, new APMLocationCallBack() {
                                @Override
                                public void success(Location location) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    Log.d("yyapm","pas_latitude = "+latitude+"  ; longitude = "+longitude );
                                }
                            }));
                }

            }
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Log.d("yyapm","activity created = "+activity.getClass().getSimpleName() );
                    if(activityList!=null){
                        activityList.add(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.d("yyapm","activity Started = "+activity.getClass().getSimpleName() );
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Runs on every activity stop, so the launch row gets the current traffic and
                    // end time each time the app goes to the background, not only at exit.
                    ApmService.this.endApp();
                    Log.d("yyapm","activity Stopped = "+activity.getClass().getSimpleName() );
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // When the list is null because collection was off at init, nothing happens
                    // here; otherwise an empty list means the destroyed activity was not in it,
                    // and the launch row is finalized.
                    if(activityList!=null){
                        if(activityList.size() > 0){
                            activityList.remove(activity);
                        }else{
                            ApmService.this.endApp();
                        }
                    }
                    Log.d("yyapm","activity Destroyed = "+activity.getClass().getSimpleName() );
                }
            });
            // Database writes for the launch record run off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ApmService.this.startApp();//记录应用启动事件
                }
            }).start();
        }

    }

    private void getRWStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否有读取手机状态的权限
            int ret = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            if(ret!= PackageManager.PERMISSION_GRANTED){
            }
        }
    }


    //程序启动
    public void startApp(){
        if(ResourceUtils.isColect(mContext)){
            long date = System.currentTimeMillis();
            // The start time doubles as the key endApp uses to find this launch row through its
            // launch_date column.
            ConfigInstance.getInstance().startAppTime = date;
            traffic = ResourceUtils.getTotalNetPackets(mContext);
            ApmAppInfo appInfo = new ApmAppInfo();
            appInfo.setAppname(APMDeviceInfo.getAppname(mContext));
            appInfo.setLaunch_date(date);
            appInfo.setApp_version(APMDeviceInfo.getVersionName(mContext));
            appInfo.setSystem_version(APMDeviceInfo.getOsversion());
            ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION ).insert(appInfo);
            // Counting after the insert means the table is trimmed once it reaches MAX_NUM rows;
            // deleteLimt reads the table again and removes LIMT_NUM rows.
            List list = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION ).findAll(ApmAppInfo.class);
            if(list!=null && list.size()>=ApmDBUtils.MAX_NUM){
                ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION).deleteLimt(ApmAppInfo.class, ApmDBUtils.MAX_NUM, ApmDBUtils.LIMT_NUM);
            }
        }

    }
    //程序结束
    private void endApp(){
        if(ResourceUtils.isColect(mContext)){
            // The launch row is matched by comparing launch_date with this time as a string;
            // traffic is the current packet count minus the startApp baseline, formatted by
            // DataUtils.FormatSizeKB.
            long curData = ConfigInstance.getInstance().startAppTime;
            ApmDBUtils
                    .getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION)
                    .update(ApmAppInfo.class,
                            "launch_date",
                            curData+"",
                            new KeyValue("network_traffic", DataUtils.FormatSizeKB(ResourceUtils.getTotalNetPackets(mContext)-traffic)),
                            new KeyValue("terminate_date",System.currentTimeMillis()+""),
                            new KeyValue("latitude", latitude),
                            new KeyValue("longitude", longitude));
        }


    }
    //页面开始打开
    public  void startPage(String windowId,final Object  page){
        if(ResourceUtils.isColect(mContext)&& page !=null){
            // The hash code stored below is the key renderedPage and endPage use, so a page object
            // must keep the same hashCode between these calls.
            startPageTime = System.currentTimeMillis();
            ApmViewInfo viewInfo = new ApmViewInfo();
            viewInfo.setWindowid(windowId);
            viewInfo.setOpen_date(startPageTime);
            viewInfo.setClassname(page.getClass().getSimpleName());
            viewInfo.setHashcode(page.hashCode());
            viewInfo.setApp_version(APMDeviceInfo.getVersionName(mContext));
            viewInfo.setSystem_version(APMDeviceInfo.getOsversion());
            ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION ).insert(viewInfo);
            List list = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION ).findAll(ApmViewInfo.class);
            if(list!=null && list.size()>=ApmDBUtils.MAX_NUM){
                ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION).deleteLimt(ApmViewInfo.class, ApmDBUtils.MAX_NUM, ApmDBUtils.LIMT_NUM);
            }
        }

    }
    //页面已经渲染
    public  void renderedPage(final Object  page){
        if(ResourceUtils.isColect(mContext) && page !=null){
            ApmDBUtils db = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION);
            // findByKey returns the first row with this hash code, while the update below sets
            // rendered_date on every row that shares it; startPageTime is then cleared.
            ApmViewInfo    info = (ApmViewInfo) db.findByKey(ApmViewInfo.class, "hashcode",""+page.hashCode());
            if(info !=null){
                if(!TextUtils.isEmpty(info.getRendered_date()+"")){
                    db.update( ApmViewInfo.class,"hashcode",""+page.hashCode(),"rendered_date",""+System.currentTimeMillis());
                    startPageTime = 0;
                }
            }
        }

    }
    //页面关闭
    public  void endPage(final Object  page){
        if(ResourceUtils.isColect(mContext) && page !=null){
            // Sets close_date on every view row whose hashcode matches this page, including rows
            // from earlier opens of the same object.
            ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION).update(ApmViewInfo.class, "hashcode",""+page.hashCode(),"close_date", ""+ System.currentTimeMillis());
        }

    }

    //网络请求开始
    public  void startConnect(String urlPath){
        if(ResourceUtils.isColect(mContext)){
            ApmNetInfo netInfo = new ApmNetInfo();
            netInfo.setUrl(urlPath);
            // Only request-side fields are stored here; endConnect completes the record.
            netInfo.setRequest_date(System.currentTimeMillis());
            netInfo.setApp_version(APMDeviceInfo.getVersionName(mContext));
            netInfo.setNetwork_status(APMDeviceInfo.getNetType(mContext));
            netInfo.setNetwork_operator(APMDeviceInfo.getOperator(mContext));
            ApmDBUtils utils = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION);
            utils.insert(netInfo);
            List list = utils.findAll(ApmNetInfo.class);
            if(list!=null && list.size()>=ApmDBUtils.MAX_NUM){
                utils.deleteLimt(ApmNetInfo.class, ApmDBUtils.MAX_NUM, ApmDBUtils.LIMT_NUM);
            }
        }


    }

    //网络请求结束 采集所有的信息
    public  void endConnect(NetInfo netInfo){
        if(ResourceUtils.isColect(mContext)) {
            ApmDBUtils utils = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME, ApmDBUtils.DB_VERSION);
            // The newest row for the URL by pkid is taken as the request being finished, so
            // overlapping requests to one URL pair with the most recent start.
            ApmNetInfo info = utils.findLastNet(netInfo.getUrl());
            if (info != null) {
                // Request fields are copied into a fresh row along with the response data, then
                // the old row is deleted and the new one inserted, giving the finished request a
                // new pkid. If no row exists for the URL, the response is dropped.
                ApmNetInfo new_info = new ApmNetInfo();
                new_info.setUrl(info.getUrl());
                new_info.setNetwork_operator(info.getNetwork_operator());
                new_info.setNetwork_status(info.getNetwork_status());
                new_info.setRequest_date(info.getRequest_date());
                new_info.setApp_version(info.getApp_version());
                new_info.setResponse_date(System.currentTimeMillis());
                new_info.setError_code(netInfo.getCode());
                new_info.setError_msg(netInfo.getMsg());
                new_info.setResponse_size(DataUtils.FormatSizeKB(netInfo.getSize()));
                utils.deleteOne(info);
                utils.insert(new_info);
            }
        }
    }

    /**
     * Adds device and time fields to the caller's crashInfo before storing it, so the object
     * passed in is changed.
     */
    public  void colectCrashInfo(ApmCrashInfo crashInfo){
        if(ResourceUtils.isColect(mContext)){
            ApmDBUtils utils = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION);
            crashInfo.setApp_version( APMDeviceInfo.getVersionName(mContext));
            crashInfo.setCrashTime(System.currentTimeMillis());
            crashInfo.setSystem_version(APMDeviceInfo.getOsversion());
            crashInfo.setIsRoot(APMDeviceInfo.getIntegerRooted());
            crashInfo.setNetwork_status(APMDeviceInfo.getNetType(mContext));
            utils.insert(crashInfo);
            List list = utils.findAll(ApmCrashInfo.class);
            if(list!=null && list.size()>=ApmDBUtils.MAX_NUM){
                utils.deleteLimt(ApmCrashInfo.class, ApmDBUtils.MAX_NUM, ApmDBUtils.LIMT_NUM);
            }
        }
    }

    /**
     * 行为日志采集
     * @param eventId
     * @param parameter
     */
    public void colectActionInfo(String eventId, String parameter) {
        // The record holds the event id, the time and the parameter string as given.
        if(!ResourceUtils.isColect(mContext))return;
        ApmDBUtils utils = ApmDBUtils.getInstance(ApmDBUtils.DB_NAME,ApmDBUtils.DB_VERSION);
        //行为信息
        ApmActionInfo ai = new ApmActionInfo();
        ai.setActionid(eventId);
        ai.setAction_date(System.currentTimeMillis());
        ai.setAction_parameters(parameter);
        utils.insert(ai);
        List list = utils.findAll(ApmActionInfo.class);
        if(list!=null && list.size()>=ApmDBUtils.MAX_NUM){
            utils.deleteLimt(ApmActionInfo.class, ApmDBUtils.MAX_NUM, ApmDBUtils.LIMT_NUM);
        }
    }

    public static void setKeyChannel(Context context, String key,String channel){
        // Keeps the app key and channel under appKey and channelKey in the cache named APM_INFO;
        // this runs whether or not collection is enabled.
        CacheDataBase apmInfo = new CacheDataBase(context,"APM_INFO");
        apmInfo.keep("appKey", key);
        apmInfo.keep("channelKey", channel);
    }
}
