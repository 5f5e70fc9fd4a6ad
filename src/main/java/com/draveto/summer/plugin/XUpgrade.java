/*
 * Cordova plugin that lets the web layer check for, download and unpack new web resource versions,
 * and download and install a new APK. execute dispatches each action, and downloads go through
 * UMFile.download with a ServiceCallback stored under callback_object. That callback's execute
 * receives either a progress update (fileSize set) or the finished file (fileSize empty). The
 * installed web version is kept in the "updataversion" preferences under versioncode and
 * versionname; getLocalVersion reads it and setLocalVersion writes it after each unzip.
 * Multi-version upgrades chain downloads through a queue shared by successive HtmlDownloadCallback
 * objects, and the static linkedListSize supplies the total used for the overall percent.
 */
package com.draveto.summer.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnovex.uap.um.application.ApplicationContext;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.UMFile;
import com.galnovex.uap.um.service.HttpCallback;
import com.galnovex.uap.um.service.HttpHelper;
import com.galnovex.uap.um.service.ServiceCallback;
import com.draveto.summer.resource.SummerRes;
import com.draveto.summer.util.FileUtils;
import com.draveto.summer.util.LoadingProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XUpgrade extends CordovaPlugin {
    
    private static String APP_CONFIG = "app_config";
    /**
     * Key of the checkVersion reply; its value is the string "true" or "false", not a JSON
     * boolean.
     */
    private static String UPT_READY = "upt_ready";
    /**
     * Number of versions queued by the latest multi-version upgrade, or 0 for a single-URL
     * upgrade; HtmlDownloadCallback uses 0 to decide to forward byte-level progress. Being static,
     * it is shared by every plugin instance and every callback.
     */
    private static int linkedListSize = 0;

    /**
     * Created on first use by showProgressDialog and then reused; removeProgressDialog only
     * dismisses it.
     */
    private LoadingProgressDialog progressDialog = null;

    /**
     * 升级入口，各种操作
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unknown actions return false, so Cordova reports them as invalid; every other action
        // except getVersion reads its parameters from the first element of args.
        boolean result = true;
        if("checkVersion".equals(action)){
            checkVersion(args.getJSONObject(0), callbackContext);
        }else if ("upgrade".equals(action)) {
            upgrade(args.getJSONObject(0), callbackContext);
        }else if("getVersion".equals(action)){
            // Replies at once with getLocalVersion's object, of the form
            // {"version":{"versionCode":..,"versionName":..}}.
            callbackContext.success(getLocalVersion(cordova.getActivity()));
        }else if ("upgradeApp".equals(action)){
            upgradeApp(args.getJSONObject(0), callbackContext);
        }else if("exitApp".equals(action)){
            exitApp(args.getJSONObject(0), callbackContext);
        }else {
            result = false;
        }
       
        return result;
    }

    /**
     * 升级app
     * 基础数据
     *  url:下载链接
     *  type:文件类型
     *  appid：应用id
     */
    private void upgradeApp(JSONObject args, CallbackContext callback) {
        // The dialog is shown unless showProgress is exactly the string "false"; a missing key
        // yields an empty string and so shows the dialog.
        if(!args.optString("showProgress").equals("false")) {
            showProgressDialog("正在更新,请稍后");
        }

        String url = args.optString("url");
        String fileType = args.optString("type");
        
        // 修复格式问题
        url = url.replace("%3A",":");
        url=url.replace("%2F","/");
        String filename = args.optString("appid"); 
        final UMActivity ctx = (UMActivity) cordova.getActivity();
        UMEventArgs paramsValue = new UMEventArgs(ctx);
        paramsValue.put("url",url);
        paramsValue.put("type",fileType);
        paramsValue.put("override",true);
        // The name is appid plus the hour stamp from getRandomName, e.g. app1_<yyyyMMddHH>.apk.
        // Two downloads in the same hour therefore get the same name, and override replaces the
        // first file.
        paramsValue.put("filename",filename+"_"+getRandomName()+".apk");
        // Saves under <external files>/summercore; getFilepath returns an empty string when
        // external storage is not mounted.
        paramsValue.put("locate", getFilepath(ctx,false));
        // AppDownloadCallback forwards progress and starts the installer once the file is
        // complete.
        paramsValue.put("callback_object", new AppDownloadCallback(paramsValue,callback));
        UMFile.download(paramsValue);
    }

    
    /**
     * 下载升级包
     * 基础数据：
     *  version:版本号，json结构 {"versionCode":"xxx","versionName":"xxx"}
     *  url：下载链接
     */
    private void upgrade(JSONObject args, CallbackContext callback) throws JSONException {

        // The same showProgress rule as upgradeApp; the dialog is raised before the worker thread
        // starts.
        if(!args.optString("showProgress").equals("false")){
            showProgressDialog("正在更新,请稍后");
        }
        
        // Runs on a new thread so that the asset copy in initFile and the download setup do not
        // block the caller; args and callback are captured from the enclosing method.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs first so that the bundled www exists before any version folder is derived
                // from the stored preferences.
                initFile();//初始化本地文件
                JSONArray urls = args.optJSONArray("url");
                // An array under url means several versions to apply in order; otherwise url is
                // one string and version is a JSON string.
                if (urls !=null && urls.length() > 0){//针对多版本变更
                    final LinkedList<JSONObject> linkedList = new LinkedList<>();
                    JSONObject jo = new JSONObject();
                    
                    for (int i=0;i<urls.length();i++){
                        // Each element is expected to carry url, versionCode and versionName.
                        linkedList.add(urls.optJSONObject(i));
                    }
                    
                    // The total is recorded before any removal so the callback can derive
                    // progress. With 3 entries, the queue holds 2 when the first download
                    // completes, giving (3-2)/3, which is 33 percent.
                    linkedListSize = linkedList.size();
                    
                    //先下载第一个版本
                    String url = urls.optJSONObject(0).optString("url");
                    try {
                        jo.put("versionCode", urls.optJSONObject(0).optString("versionCode"));
                        jo.put("versionName", urls.optJSONObject(0).optString("versionName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean isIncremental = args.optBoolean("isIncremental", false);
                    final UMActivity ctx = (UMActivity) cordova.getActivity();
                    UMEventArgs paramsValue = new UMEventArgs(ctx);
                    paramsValue.put("url", url);
                    paramsValue.put("override", true);
                    paramsValue.put("filename", "www.zip");
                    // The version is passed as a JSON string; the callback parses versionCode from
                    // it to name the target folder, then stores it with setLocalVersion.
                    paramsValue.put("version", jo.toString());
                    paramsValue.put("isIncremental", isIncremental);
                    paramsValue.put("locate", getFilepath(ctx, false));
                    // The callback receives this same list object, so removals made here and in
                    // later callbacks act on one queue.
                    paramsValue.put("callback_object", new HtmlDownloadCallback(paramsValue, callback, linkedList));

                    // The entry is removed before its download starts, so when the callback runs
                    // the queue holds only versions still to fetch.
                    linkedList.removeFirst();
                    UMFile.download(paramsValue);
                } else {
                    // Zero makes HtmlDownloadCallback forward per-file byte progress instead of
                    // per-version percent.
                    linkedListSize = 0;
                    String url = args.optString("url");
                    String version = args.optString("version");
                    boolean isIncremental = args.optBoolean("isIncremental", false);
                    final UMActivity ctx = (UMActivity) cordova.getActivity();
                    UMEventArgs paramsValue = new UMEventArgs(ctx);
                    paramsValue.put("url", url);
                    paramsValue.put("override", true);
                    paramsValue.put("filename", "www.zip");
                    paramsValue.put("version", version);
                    paramsValue.put("isIncremental", isIncremental);
                    paramsValue.put("locate", getFilepath(ctx, false));
                    // The two-argument constructor leaves the queue empty, so the first completion
                    // reports isfinish 1 and dismisses the dialog.
                    paramsValue.put("callback_object", new HtmlDownloadCallback(paramsValue, callback));
                    UMFile.download(paramsValue);
                }
            }
        }).start();

    }

    /**
     * 下载emm的资源
     * @param args
     * @param callback
     */
    private void upgradeEmm(JSONObject args,CallbackContext callback){
        final String url = args.optString("updateUrl");
        final UMActivity activity = (UMActivity) cordova.getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //请求后台,超时是10秒
                Map<String,String> header = new HashMap<String, String>();
                header.put("tp", "none");
                try {
                    // GET with a 10000 ms timeout. An empty response is reported as "Request
                    // Fail", and a parse or download failure as "find error,please check log".
                    new HttpHelper().connect(url, header, HttpHelper.HttpMethod.GET, 10000, new HttpCallback() {
                        @Override
                        public void execute(String msg) {
                            if (TextUtils.isEmpty(msg)) {
                                callback.error("Request Fail");
                                return;
                            }
                            try {
                                JSONObject returnMessage = new JSONObject(msg);
                                String number = returnMessage.getJSONObject("version").optString("number");
                                String downloadUrl = returnMessage.optString("downloadUrl");
                                UMEventArgs paramsValue = new UMEventArgs(activity);
                                paramsValue.put("url", downloadUrl);
                                paramsValue.put("number", number);
                                paramsValue.put("override", true);
                                paramsValue.put("filename", "www.zip");
                                paramsValue.put("locate", getFilepath(activity, false));
                                paramsValue.put("callback_object", new HtmlDownloadCallback(paramsValue, callback));
                                UMFile.download(paramsValue);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.error("find error,please check log");
                            }
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error("find error,please check log");
                }
            }
        }).start();
    }
    
    /**
     * 获取app版本号
     */
    public static JSONObject getAppVersion(UMEventArgs args) {
        String version_code = "";           //版本号
        String version_name = "";     //版本名
        JSONObject versionObj=new JSONObject();
        // Reads the installed package's versionName and versionCode, turning the int code into a
        // string. If any step throws, the object is returned with whatever was put so far,
        // possibly empty.
        try {
            PackageInfo pk = args.getUMActivity().getPackageManager().getPackageInfo(args.getUMActivity().getPackageName(),0);
            version_name = pk.versionName;
            version_code = pk.versionCode+"";
            versionObj.put("versionName",version_name);
            versionObj.put("versionCode",version_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionObj;
    }
    
    /**
     * 获取小程序版本号
     */
    public static String getVersion(UMEventArgs args) {
        
        String initVersion = "";
        // Uses the stored or package version from getLocalVersion when it has a version object,
        // and falls back to the APK version otherwise. Either way the result is a JSON string such
        // as {"versionCode":"3","versionName":"1.2"}.
        if(getLocalVersion(args.getUMActivity()).optJSONObject("version")==null){
            initVersion = getAppVersion(args).toString();
        }else{
            initVersion = getLocalVersion(args.getUMActivity()).optJSONObject("version").toString();
            if(TextUtils.isEmpty(initVersion)){
                initVersion = getAppVersion(args).toString();
            }
        }

        return initVersion;
    }


    /**
     * 退出app
     */
    public void exitApp(JSONObject args,CallbackContext callback){
        // The cast requires the hosting activity to extend SupportActivity. Its fragment list is
        // cleared and then the process is terminated.
        SupportActivity activity=(SupportActivity)this.cordova.getActivity();
        activity.fragmentsList.clear();
        System.exit(0);
        System.gc();

    }
    
    private void saveOldVersion(Context context,String path){
        // Keeps the part before the first "/www", so ".../webapplication3/www" records
        // ".../webapplication3".
        String oldVersionPath = path.split("/www")[0];
        SharedPreferences sp = context.getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        String filepaths = sp.getString("oldVersionFilePath","");
        if (!filepaths.equals("")){//不为空的话说明之前缓存过文件了
            // Entries are joined with ",,,", e.g. an existing "A" plus a new "B" gives "A,,,B";
            // the same path can be appended more than once.
            filepaths = filepaths + ",,,"+oldVersionPath;
        } else {
            filepaths = oldVersionPath;
        }
        SharedPreferences.Editor sped = sp.edit();
        sped.putString("oldVersionFilePath",filepaths);
        // commit writes synchronously, so the list is on disk before the callback continues.
        sped.commit();
    }
    //判断是否需要更新
    private boolean isUpt(String newV,String oldV){
        boolean isUpdate = false;
        // Both versions are split on literal dots. The loop walks the new version's segments and
        // stops at the first difference.
        String[] nNumber = newV.split("\\.");
        String[] oNumber = oldV.split("\\.");
        for (int i=0;i<nNumber.length;i++){
            // When every shared segment is equal and the new version has more segments, it counts
            // as newer: 1.2.1 against 1.2 gives true. 1.2 against 1.2.0 gives false, as do equal
            // versions.
            if (oNumber.length <= i){
                isUpdate = true;
                break;
            }
            int b = getValue(nNumber[i]);//new版本号
            int a = getValue(oNumber[i]);//old版本号
            // Segments compare as integers, so 1.10 is newer than 1.9; a non-numeric segment
            // counts as -1.
            if (b > a){
                isUpdate = true;
                break;
            }
            if (b < a){
                break;
            }
        }
        return isUpdate;
    }
    
    /**
     * 版本号片段转为数字，无法解析时返回-1
     * @param str
     * @return
     */
    private int getValue(String str){
        int s = -1;
        try{
            // Non-numeric text or a value beyond int range throws NumberFormatException, which
            // leaves s at -1; "10" gives 10 and "beta" gives -1.
            s = Integer.valueOf(str);
        }catch (Exception e){
        }
        return s;
    }

    /**
     * 在线检查版本更新
     */
    private void checkVersion(JSONObject args, CallbackContext callback){
        final String url = args.optString("updateUrl");

        new Thread(new Runnable() {
            @Override
            public void run() {
                
                //请求后台,超时是10秒
                Map<String,String> header = new HashMap<String, String>();
                header.put("tp", "none");
                try {
                    new HttpHelper().connect(url, header, HttpHelper.HttpMethod.GET, 10000, new HttpCallback() {
                        @Override
                        public void execute(String msg) {

                            if (TextUtils.isEmpty(msg)) {
                                callback.error("Request Fail");
                                return;
                            }
                            try {
                                JSONObject result = new JSONObject();
                                JSONObject returnMessage = new JSONObject(msg);
                                // A reply without a version object throws JSONException and is
                                // reported as "JSON error,please check log".
                                String number = returnMessage.getJSONObject("version").optString("number");
                                // Compares against the stored versionName, or the APK's
                                // versionName when nothing is stored (see getLocalVersion).
                                String oldVersion = getLocalVersion(cordova.getActivity()).optJSONObject("version").optString("versionName");
                                if (TextUtils.isEmpty(oldVersion)){//说明是第一次请求
                                    // Reached only when that name is empty. setLocalVersion
                                    // expects number to be a JSON object string with versionCode
                                    // and versionName, and stores nothing if it is not.
                                    setLocalVersion(cordova.getActivity(),number);
                                    result.put(UPT_READY,"false");
                                } else {//非第一次请求
                                    boolean isUpdate = isUpt(number,oldVersion);
                                    // The reply is {"upt_ready":"true"} or {"upt_ready":"false"},
                                    // both as strings.
                                    result.put(UPT_READY,isUpdate+"");
                                }
                                callback.success(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.error("JSON error,please check log");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.error("find error,please check log");
                }
            }
        }).start();
    }

    
    /*
    本地版本获取
     */
    private static JSONObject getLocalVersion(Context ctx) {
        JSONObject result = new JSONObject();
        // 读取本地的版本信息
        SharedPreferences sp = ctx.getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        // The stored values are used only when both the code and the name are non-empty; otherwise
        // the installed package's versionCode and versionName are returned. A fresh install
        // therefore reports the APK version.
        String local_version_code = sp.getString("versioncode", "");//版本号
        String local_version_name = sp.getString("versionname", "");//版本名
        JSONObject versionJSON = new JSONObject();
        if (local_version_code.equals("") || local_version_name.equals("")) {//说明这sp不存在，意味着这是第一次安装app
            try {
                String version_name;        //版本名
                PackageManager pm = ctx.getPackageManager();  //读取app的版本号和版本名
                PackageInfo pi = null;
                try {
                    pi = pm.getPackageInfo(ctx.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                //获取版本名
                version_name = pi.versionName;
                //获取版本号
                local_version_code = pi.versionCode + "";
                versionJSON.put("versionCode",local_version_code);
                versionJSON.put("versionName",version_name);
                result.put("version", versionJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {//再sp里取，返回
            try {
                if (!local_version_code.equals("") || !local_version_name.equals("")) {
                    versionJSON.put("versionCode", local_version_code);
                    versionJSON.put("versionName", local_version_name);
                    result.put("version", versionJSON);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * 保存版本
     * @param ctx
     * @param version
     */
    private static void setLocalVersion(Context ctx,String version){
        JSONObject jsonObject = null;
        try {
            // version must be a JSON object string such as
            // {"versionCode":"5","versionName":"1.3"}; if it does not parse, nothing is written.
            jsonObject = new JSONObject(version);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        SharedPreferences sp = ctx.getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        SharedPreferences.Editor sped = sp.edit();//获取编辑器
        // A missing key is stored as an empty string, which makes getLocalVersion fall back to the
        // APK version.
        sped.putString("versioncode", jsonObject.optString("versionCode"));
        sped.putString("versionname", jsonObject.optString("versionName"));
        sped.commit();//提交修改
    }
    /**
     * 文件下载回调
     */
    private class HtmlDownloadCallback implements ServiceCallback{
        
        /**
         * The same parameter object is reused for the next chained download, with url, version and
         * callback_object replaced.
         */
        private  UMEventArgs args;
        private CallbackContext  callbackContext;
        private UMActivity ctx= null;
        /**
         * Versions still to download, shared with the upgrade thread and with the next callback in
         * the chain; empty for single downloads.
         */
        private LinkedList<JSONObject> linkedList = new LinkedList<>();
        
        public HtmlDownloadCallback(UMEventArgs args,CallbackContext callbackContext){
            this.args = args;
            this.callbackContext = callbackContext;
            ctx = args.getUMActivity();
        }
        
        public HtmlDownloadCallback(UMEventArgs args,CallbackContext callbackContext,LinkedList<JSONObject> linkedList){
            this.args = args;
            this.callbackContext = callbackContext;
            ctx = args.getUMActivity();
            this.linkedList = linkedList;
        }
        
        @Override
        public void execute(JSONObject result) {
            JSONObject jsonObject = new JSONObject();
            // An empty fileSize marks a finished download; otherwise the result is a progress
            // update.
            if (result.optString("fileSize").equals("")){
                //解压缩操作
                UMEventArgs tempArgs = new UMEventArgs(ctx);
                String appid = args.getString("appid");//appid
                String version = args.getString("version");//新版本号
                boolean isIncremental = args.getBoolean("isIncremental",false);//是否增量更新
                tempArgs.put("path", result.optString("savePath"));
                JSONObject versionJson = null;
                try {
                    versionJson = new JSONObject(version);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Version folders are named by application ID plus versionCode: ID app1 and code 5
                // give <files>/app15, and an empty ID gives <files>/webapplication5.
                String mppath = "/"+ApplicationContext.getCurrent(ctx).getApplicationID();
                if(mppath.equals("/")){
                    mppath = "/webapplication";
                }
                //新版本www文件地址
                String newFolderPath =  getFilepath(ctx, true)+ mppath +versionJson.optString("versionCode");
                //临时文件地址
                String tempFolderPath = ctx.getExternalFilesDir(null).toString()+"/webapplication";
                //老版本号
                JSONObject localVersionObj = new JSONObject();
                try {
                    // Read before setLocalVersion below, so this is still the version being
                    // replaced.
                    localVersionObj = getLocalVersion(ctx).getJSONObject("version");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //老版本www文件
                String oldFolderPath = getFilepath(ctx, true)+ mppath +localVersionObj.optString("versionCode")+"/www";
                // Incremental steps run in order: copy the old www into the new folder, unzip the
                // delta to the temp folder, copy it over the new folder, then delete the temp
                // folder. Copying the old files last would put old files back over the changed
                // ones.
                if (isIncremental){//zip包里是支持增量更新的
                    tempArgs.put("folderpath", tempFolderPath);//解压到临时目录
                    File oldFolderFile = new File(oldFolderPath);
                    if (oldFolderFile.exists()){
                        try {
                            FileUtils.copyDirectiory(oldFolderPath,newFolderPath+"/www");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    UMFile.upZipFile(tempArgs);
                    try {
                        // The target is the version folder, not its www, so the archive is
                        // expected to hold a www folder itself, as in the full-package branch.
                        FileUtils.copyDirectiory(tempFolderPath,newFolderPath);//增量覆盖目录
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!tempFolderPath.equals("")){
                        FileUtils.deleteDirectory(tempFolderPath);//删除临时文件
                    }
                }else{//不支持
                    // Full package: unzipped straight into the new version folder.
                    tempArgs.put("folderpath", newFolderPath);
                    UMFile.upZipFile(tempArgs);
                }
                
                //执行删除操作
                if (!result.optString("savePath").equals("")){
                    // Deletes the downloaded zip once it has been unpacked.
                    FileUtils.deleteDirectory(result.optString("savePath"));
                }
                //保存本地版本
                setLocalVersion(ctx,version);

                //保存老版本
                saveOldVersion(ctx,oldFolderPath);

                //更新循环
                if (linkedList.size() > 0){//不为空
                    // Percent of versions finished: with linkedListSize 4 and 1 left, (4-1)/4*100
                    // gives 75.
                    float s = (float)(linkedListSize - linkedList.size())/linkedListSize;
                    s*=100;
                    try {
                        jsonObject.put("percent",""+(int)s);
                        jsonObject.put("isfinish","0");//0:未完成。1：已完成
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{//为空，说明这个是最后一个，并完成安装事件
                    // An empty queue means this was the last version, so the dialog is removed and
                    // isfinish is set to 1.
                    removeProgressDialog();
                    try {
                        jsonObject.put("isfinish","1");//0:未完成。1：已完成
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                // The callback is kept open so that the same JS callback receives later progress
                // and completion messages.
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);

                //循环操作
                if (linkedList != null && linkedList.size() >0) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject();
                        jo.put("versionCode", linkedList.getFirst().optString("versionCode"));
                        jo.put("versionName", linkedList.getFirst().optString("versionName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    args.put("url",linkedList.getFirst().optString("url"));
                    args.put("version", jo.toString());
                    args.put("callback_object", new HtmlDownloadCallback(args,callbackContext,linkedList));
                    linkedList.removeFirst();
                    UMFile.download(args);
                }
            }else{
                // Byte progress is forwarded only for single-version upgrades; during a chain,
                // only the per-version percent is reported.
                if(linkedListSize == 0){
                    try {
                        jsonObject.put("percent", result.optString("percent"));
                        jsonObject.put("fileSize", result.optString("fileSize"));
                        jsonObject.put("isfinish", "0");//0:未完成。1：已完成
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                }
            }
        }

        @Override
        public void error(final String errCode, final String msg) {
            // An error ends the chain, because no later queued version is started. The JS side
            // gets "errCode:msg", and the toast is posted to the UI thread.
            removeProgressDialog();
            callbackContext.error(errCode+":"+msg);
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    String message = "警告：下载失败\n"+errCode+":"+msg;
                    Toast toast =Toast.makeText(ctx,message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    /**
     * APP文件下载回调
     */
    private class AppDownloadCallback implements ServiceCallback{

        UMActivity ctx;
        CallbackContext callback;
        UMEventArgs args;

        public AppDownloadCallback(UMEventArgs args,CallbackContext callback){
            this.ctx = args.getUMActivity();
            this.callback = callback;
            this.args = args;
        }

        @Override
        public void execute(JSONObject result) {
            // Null results are ignored.
            if (result != null){
                if(result.optString("fileSize").equals("")){
                    removeProgressDialog();
                    // On completion the installer screen is opened and success is reported with no
                    // data; if the file is missing, InstallApk does nothing and success is still
                    // sent.
                    InstallApk(result.optString("savePath"), ctx);
                    callback.success();
                }else{
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("percent",result.optString("percent"));
                        jsonObject.put("fileSize",result.optString("fileSize"));
                        jsonObject.put("isfinish","0");//0:未完成。1：已完成
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    pluginResult.setKeepCallback(true);
                    // Kept open so that further progress and the final success reach the same JS
                    // callback.
                    callback.sendPluginResult(pluginResult);
                }
            }
        }

        @Override
        public void error(final String errCode, final String msg) {
            // Same handling as HtmlDownloadCallback.error: dismiss the dialog, report
            // "errCode:msg", and toast on the UI thread.
            removeProgressDialog();
            callback.error(errCode+":"+msg);
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    String message = "警告：下载失败\n"+errCode+":"+msg;
                    Toast toast =Toast.makeText(ctx,message, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }


    /**
     * 获得文件路径
     */
    private String getFilepath(Context ctx,boolean isInternal){
        // Internal mode returns the app files directory, where versions are unpacked. External
        // mode returns <external files>/summercore for downloads, or an empty string when external
        // storage is not mounted.
        String pathname = "";
        if(isInternal){
            pathname = ctx.getFilesDir().getPath();
        }else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//如果SD卡存在
            File filepath = ctx.getExternalFilesDir(null);
            pathname = filepath.getPath()+"/summercore";
        }

        return pathname;
    }

    /**
     * 获得当前时间构成的名字
     * @return
     */
    private String getRandomName() {
        // The current local time to the hour, ten digits, so values repeat within an hour.
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHH");
        String filenameString = dateformat1.format(new Date(System.currentTimeMillis()));
        return filenameString;
    }


    
    /**
     * 安装app
     * @param path
     * @param ctx
     */
    private void InstallApk(String path, UMActivity ctx){
        File file = new File(path);
        if (file.exists()) {//如果apk文件存在
            //传递意图，打开安装界面
            Intent i = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= 24){//Android7.0安装适配
                i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = ctx.getApplicationContext().getPackageName();
                Uri contentUri = FileProvider.getUriForFile(ctx,packageName+".provider",file);
                i.setDataAndType(contentUri,"application/vnd.android.package-archive");
            }else{
                i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(i);
        }
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog(String msg) {
        // msg is used only when the dialog is first created, so later calls keep the first
        // message. A dialog already showing is dismissed and shown again.
        if(progressDialog==null){
            progressDialog =new LoadingProgressDialog(cordova.getActivity(),msg);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        progressDialog.show();
    }

    /**
     *去掉进度条
     */
    public void removeProgressDialog(){
        // Does nothing when the dialog was never created or is already hidden.
        if(progressDialog != null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * 初始化文件
     */
    private void initFile(){
        //初始化本地文件
        SharedPreferences sp = cordova.getActivity().getSharedPreferences("updataversion", Context.MODE_PRIVATE);
        // The bundled www is copied from assets only when no version has been stored and the www
        // folder under SummerRes's web app location is missing, so existing files are not
        // overwritten.
        String local_version_code = sp.getString("versioncode", "");
        //初次安装app,目录不存在，这时候需要生成文件
        if (local_version_code.equals("")) {//第一次安装，或者清空缓存的时候.那么需要跟着apk包生成www文件
            String webAppLoction = SummerRes.getWebAppLoction();
            File pathFile = new File(webAppLoction + "/www");
            if (!pathFile.exists()) {//如果文件不存在
                // 复制assets目录下面的www文件夹到本地
                FileUtils.CopyAssetsDir(cordova.getActivity(), "www", webAppLoction);
            }
        }
    }
}
