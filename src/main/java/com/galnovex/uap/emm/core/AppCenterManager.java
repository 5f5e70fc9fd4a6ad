/*
 * Keeps a per-user app catalogue for the app center and installs or removes the apps in it.
 * getAppList fetches the server list, compares it with the rows stored through LocalAppDaoImpl to
 * flag available updates, rewrites those rows and caches the result in localAppDataList, with
 * appid_Index mapping each appid to its position. installWebApp downloads a package and either
 * records it and starts the system APK installer, or unpacks a zip under
 * filesDir/userid/appid/version and records the version in AppXDBUtils and the location through
 * YYUDALoca. The "ForAncient" install and remove methods look apps up through appid_Index, so they
 * only find an app after getAppList has rebuilt the cache; getLocalAppList clears that index.
 * Results and download progress go back through YYUDACallback as JSON objects carrying code,
 * message and, for downloads, percent and isfinish.
 */
package com.galnovex.uap.emm.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.galnovex.emm.config.EMMSDKConfig;
import com.galnovex.emm.data.YYDownloadWholeCallback;
import com.galnovex.emm.data.YYUDACallback;
import com.galnovex.emm.data.YYUDALoca;
import com.galnovex.emm.data.YYUniversalDataAccessor;
import com.galnovex.emm.data.YYUniversalHttpDataAccessor;
import com.galnovex.emm.util.StringUtils;
import com.galnovex.emm.util.ToastUtils;
import com.galnovex.emm.util.YYFileUtil;
import com.galnovex.uap.emm.core.appcenter.database.AppDataInfo;
import com.galnovex.uap.emm.core.appcenter.database.LocalAppDaoImpl;
import com.galnovex.uap.emm.core.appcenter.database.xAppTables.EmmAppInfo;
import com.galnovex.uap.emm.core.appcenter.util.AppHelper;
import com.galnovex.uap.emm.core.appcenter.util.AppXDBUtils;
import com.galnovex.uap.emm.core.appcenter.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Description: 应用中心
 */
public class AppCenterManager {

    /**
     * Created lazily by getDaoImpl and reused afterwards. installZIPAPPForAncient reads it
     * directly; that works because it is only reached through appid_Index, and
     * serverConversionLocal, the only place that fills the index, calls getDaoImpl first.
     */
    private static LocalAppDaoImpl mAppDaoImpl;//数据库
    /**
     * Cache for one user at a time. getLocalAppList treats the userinfo of the first entry as the
     * owner and reloads when another user asks. After serverConversionLocal it holds the server
     * list in server order, so its positions match appid_Index.
     */
    private static ArrayList<AppDataInfo> localAppDataList;//本地数据
    /**
     * appid to position in localAppDataList. Only serverConversionLocal fills it. getLocalAppList
     * sets it to null, after which getAppDataInfo queries the database and the ForAncient methods
     * report the app as absent. If an appid appears twice in the server list, the later position
     * wins.
     */
    private static Map<String, Integer> appid_Index;
    /**
     * Separator appended after the storage root and between userid and appid when the APK save
     * path is built.
     */
    private static String FILEPATH ="/";

    /**
     * 获取应用列表
     * @param context
     * @param tp
     * @param data
     * @param callBack
     */
    public static void getAppList(final Context context, String tp, JSONObject data, final YYUDACallback callBack){
        // The reply is not passed through. serverConversionLocal converts it, and in doing so
        // replaces the user's stored rows and the cache; the caller then receives {"apps": [...]}
        // built with the per-app appToJson.
        String serverUrl = EMMSDKConfig.getEmmUrl(context) + "/mobem/app/getapps";
        YYUniversalDataAccessor uda = YYUniversalHttpDataAccessor.getInstance(context,serverUrl);
        Map<String, Object> body=new HashMap<>();
        body.put("tp",tp);
        body.put("data",data.toString());
        uda.post(body,new YYUDACallback(){
            @Override
            public void onResult(JSONObject result) {
                JSONArray array = serverConversionLocal(context, result);//服务器数据转换成本地数据
                JSONObject object = new JSONObject();
                try {
                    object.put("apps",array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               callBack.onResult(object) ;
            }

            @Override
            public void onError(String error) {
                callBack.onError(error);
            }
        });
    }


    /**
     * 同步通用应用列表
     * @param context
     * @param data 同步数据
     * @param callback
     */
    public static void syncCommonAppList(Context context, JSONObject data,  final YYUDACallback callback){
        // Sends only the data object, serialized to a string. The caller receives the reply's
        // "data" member, which optJSONObject turns into null when the reply has none.
        String serverUrl = EMMSDKConfig.getEmmUrl(context) + "/mobem/app/modifyusercategoryapp";
        YYUniversalDataAccessor uda = YYUniversalHttpDataAccessor.getInstance(context,serverUrl);
        Map<String, Object> requestBody = new HashMap<String, Object>();
        requestBody.put("data", data.toString());
        uda.post(requestBody, new YYUDACallback() {
            @Override
            public void onResult(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                callback.onResult(data);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    private static JSONArray serverConversionLocal(Context context, JSONObject result) {
        LocalAppDaoImpl appDaoImpl = getDaoImpl(context);
        // getAppDataInfos returns the existing cache when there is one, so the comparison uses the
        // cached entries and reads the table only when the cache is null.
        localAppDataList = getAppDataInfos(context, EMMSDKConfig.getUserId(context));//数据库中的应用列表
        appid_Index = new HashMap<>();
        ArrayList<AppDataInfo> appDataInfos = loadServerData(context, result);//服务器数据
        JSONArray jsonArray = new JSONArray();
        // Every stored row of the user is deleted before the loop, and each server entry is
        // inserted again inside it. The table therefore ends up holding exactly the server list
        // with the recomputed flags.
        appDaoImpl.deleteAll(EMMSDKConfig.getUserId(context));
        for (int i = 0; i < appDataInfos.size(); i++) {
            AppDataInfo appDataInfo = appDataInfos.get(i);
            // Each entry starts at "1" (update available). It drops to "0" only when a cached
            // entry with the same appid and a non-empty flag exists and
            // AppHelper.checkVersion(local, server) returns false. An app missing from the cache
            // therefore stays "1".
            appDataInfo.isNewVersion = "1";
            if (localAppDataList.size() != 0) {
                for (int j = 0; j < localAppDataList.size(); j++) {
                    AppDataInfo localAppInfo = localAppDataList.get(j);
                    if (appDataInfo.appid.equals(localAppInfo.appid) && !(StringUtils.isEmpty(localAppInfo.isNewVersion))){
                        String serverVersion;
                        String localVersion;
                        // Web apps compare webversion and other apps compare version. In both
                        // cases lastversion takes the local value, so the JSON shows the installed
                        // version next to the server one.
                        if(AppHelper.isWebApp(appDataInfo.systemtype)) {
                            serverVersion = appDataInfo.webversion;
                            localVersion = localAppInfo.webversion;
                            appDataInfo.lastversion = localAppInfo.webversion;
                        }else{
                            serverVersion = appDataInfo.version;
                            localVersion = localAppInfo.version;
                            appDataInfo.lastversion = localAppInfo.version;
                        }
                        if (!AppHelper.checkVersion(localVersion, serverVersion)) {
                            appDataInfo.isNewVersion="0";//不更新
                        }
                    }
                }
            }

            // i is the position in appDataInfos; after the clear and addAll below, it is also the
            // entry's position in localAppDataList.
            int index = i;
            appid_Index.put(appDataInfo.appid, index);

            JSONObject jsonObject = appToJson(appDataInfo);
            jsonArray.put(jsonObject);
            appDaoImpl.insert(appDataInfo);
        }
        // The list object is refilled rather than replaced. Its entries are now the same objects
        // that were inserted, and the ForAncient methods later change them in place through
        // appid_Index.
        localAppDataList.clear();
        localAppDataList.addAll(appDataInfos);
        return jsonArray;
    }

    /**
     * Reads data.apps from the reply and maps server keys onto fields, for example title to
     * appname, applicationId to appid, andversion to version and scop_type to systemtype.
     * optString turns a missing key into "", not null.
     */
    private static ArrayList<AppDataInfo> loadServerData(Context context, JSONObject result) {
        ArrayList<AppDataInfo> appDataInfos = new ArrayList<>();
        AppDataInfo appDataInfo = new AppDataInfo();
        JSONObject jsonData = result.optJSONObject("data");
        JSONArray jsonArray = jsonData.optJSONArray("apps");
        String userid= EMMSDKConfig.getUserId(context);
        for (int i = 0; i < jsonArray.length(); i++) {
            appDataInfo.appname = jsonArray.optJSONObject(i).optString("title");
            appDataInfo.appid = jsonArray.optJSONObject(i).optString("applicationId");
            appDataInfo.appgroup = jsonArray.optJSONObject(i).optString("appgroupname");
            appDataInfo.systemtype = jsonArray.optJSONObject(i).optString("scop_type");
            appDataInfo.appdetail = jsonArray.optJSONObject(i).optString("androidintroduction");
            appDataInfo.packageName = jsonArray.optJSONObject(i).optString("packageName");
            appDataInfo.version = jsonArray.optJSONObject(i).optString("andversion");
            appDataInfo.className = jsonArray.optJSONObject(i).optString("classname");
            appDataInfo.appicon = jsonArray.optJSONObject(i).optString("iconurl");
            appDataInfo.downloadurl = jsonArray.optJSONObject(i).optString("url");
            appDataInfo.weburl = jsonArray.optJSONObject(i).optString("weburl");
            appDataInfo.webintroduction = jsonArray.optJSONObject(i).optString("webintroduction");
            appDataInfo.webicon = jsonArray.optJSONObject(i).optString("webiconurl");
            appDataInfo.webzipurl = jsonArray.optJSONObject(i).optString("webzipurl");
            appDataInfo.appgroupcode = jsonArray.optJSONObject(i).optString("appgroupcode");
            appDataInfo.webversion = jsonArray.optJSONObject(i).optString("webversion");
            // Each entry is stamped with the current user, which lets deleteAll, the cache owner
            // check in getLocalAppList and the later row updates find it.
            appDataInfo.userinfo = userid;
            appDataInfos.add(appDataInfo);
            // A new object after each add keeps the list elements distinct; otherwise every
            // element would be the same instance holding the last app's fields.
            appDataInfo = new AppDataInfo();
        }
        return appDataInfos;
    }

    /**
     * 从缓存中获取应用列表
     * @param context
     * @param userId
     */
    public static void getLocalAppList(Context context, String userId, YYUDACallback callback) {
        JSONObject object = new JSONObject();
        // Reload when there is no cache, the cache is empty, or it belongs to another user.
        // Example: the cache holds "u1" entries and userId is "u2", so the list for "u2" is read
        // from the table. The list is nulled first because getAppDataInfos only queries when it is
        // null.
        if (localAppDataList == null || localAppDataList.isEmpty() || !TextUtils.equals(userId, localAppDataList.get(0).userinfo)) {
            localAppDataList = null;
            appid_Index = null;
            localAppDataList = getAppDataInfos(context, userId);
        }
        try {
            if (localAppDataList != null) {
                // The list form exports the raw stored fields, including isNewVersion and both
                // version kinds, unlike the per-app form used by getAppList.
                object.put("applist", appToJson(localAppDataList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onResult(object);
        }
    }

    /**
     * The context passed on the first call is the one the DAO keeps.
     */
    private static LocalAppDaoImpl getDaoImpl(Context context) {
        if(mAppDaoImpl == null){
            mAppDaoImpl = new LocalAppDaoImpl(context);
        }
        return mAppDaoImpl;
    }

    @NonNull
    private static ArrayList<AppDataInfo> getAppDataInfos(Context context, String userId) {
        if (localAppDataList == null) {
            localAppDataList = new ArrayList<>();
            LocalAppDaoImpl appDaoImpl = getDaoImpl(context);
            localAppDataList.addAll(appDaoImpl.findAll(userId));
            return localAppDataList;
        } else {
            return localAppDataList;
        }
    }

    @NonNull
    private static AppDataInfo getAppDataInfos(Context context, String userId, String appId) {
        LocalAppDaoImpl appDaoImpl = getDaoImpl(context);
        return appDaoImpl.findAll(userId, appId);
    }

    /**
     * Reports through callBack: code "0" with a message when the URL is empty; code "1" with
     * isfinish "0" while downloading; the final result from installAPKAPP or installZIPAPP;
     * download failures through onError.
     */
    public static void installWebApp(final Context context, final String userid, final String appid, final String version, final String downloadurl, final boolean isUpgrade, final boolean isSummerApp, final YYUDACallback callBack) throws JSONException {
        final JSONObject resultJson = new JSONObject();
        if(StringUtils.isEmpty(downloadurl)){
            resultJson.put("code","0");
            resultJson.put("message","下载地址为空");
            callBack.onResult(resultJson);
            return;
        }
        final RequestParams params = new RequestParams(downloadurl);
        //自定义保存路径，Environment.getExternalStorageDirectory()：SD卡的根目录。
        String downloadTarg = null;
        if(downloadurl.endsWith(".apk")){
            downloadTarg = getStorageDirectory(context) + userid + FILEPATH + appid +downloadurl.substring(downloadurl.lastIndexOf("/"));
        }else{
            downloadTarg = context.getFilesDir().getPath() + "/" +appid + "/www.zip";
        }
        if(TextUtils.isEmpty(downloadTarg)){
            resultJson.put("code","0");
            resultJson.put("message","下载文件不存在");
            callBack.onResult(resultJson);
            return;
        }
        File wwwfile = new File(downloadTarg);
        final String wwwPath = wwwfile.getAbsolutePath();
        params.setSaveFilePath(wwwPath);
        // Before downloading, removes the unpacked folder filesDir/userid/appid/www/ and any file
        // left at the target path, so no earlier content is mixed in.
        if(!updateFileIsExists(context, downloadTarg, userid, appid)){
            return;
        }
        final YYUniversalHttpDataAccessor universalHttpDataAccessor = YYUniversalHttpDataAccessor.getInstance(context, downloadurl);
        universalHttpDataAccessor.downloadGet(params, new YYDownloadWholeCallback() {
            //当前毫秒
            long time = System.currentTimeMillis();

            // Files ending in .apk go to the installer path and everything else is unpacked as a
            // zip. If the reported file does not exist, no final callback is sent.
            public void onSuccess(File result) {
                if(result.exists()){
                    if(downloadurl.endsWith(".apk")){
                        installAPKAPP(result, context, userid, appid, version,downloadurl, resultJson, callBack);
                    }else{
                        installZIPAPP(result, context, userid, appid, version,downloadurl, resultJson, isUpgrade,isSummerApp, callBack);
                    }
                }
            }

            @Override
            public void onFinished() {
                Log.d("downloadwww", "onFinished");
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
                Log.d("downloadwww", "total :" + l + ", current :" + l1 + ",  isdownloading : " + b);
                // Float division: total 2,000,000 and current 500,000 give 25.0. A total of 0 does
                // not throw; it gives NaN or Infinity instead.
                float percent = (float) l1 / l * 100;
                // Limits reports to one per 500 ms, except that 100 percent is always reported.
                // time starts when the callback is created, so before completion the first report
                // comes at least half a second after the start.
                if ((percent > 0 && (time + 500) < System.currentTimeMillis()) || percent == 100) {
                    time = System.currentTimeMillis();
                    try {
                        // The same resultJson serves every progress report and the final result.
                        // Keys are overwritten in place, so a caller holding an earlier object
                        // sees the later values.
                        resultJson.put("code", "1");
                        resultJson.put("percent", percent);
                        resultJson.put("message", "progress");
                        resultJson.put("isfinish", "0");
                        Log.v("apploading", "progress: " + percent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack.onResult(resultJson);
                }
            }

            @Override
            public void onResult(JSONObject result) {

            }

            public void onError(String error) {
                Log.i("downloadwww", "fail");
                // The accessor's error text is passed on unchanged.
                callBack.onError(error);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                Log.d("downloadwww", "onCancelled");
            }

        });
    }

    /**
     * Stores the install record before the installer starts, so the recorded version is the
     * downloaded one even if the user then cancels the system install.
     */
    private static void installAPKAPP(File result, Context context, String userid, String appid,String version,String downloadurl,JSONObject resultJson, YYUDACallback callBack) {
        try {
            EmmAppInfo emmAppInfo = new EmmAppInfo();
            emmAppInfo.setAppid(appid);
            emmAppInfo.setDownloadurl(downloadurl);
            emmAppInfo.setInstalledVersion(version);
            // Delete then insert replaces any earlier record for this appid under this user.
            AppXDBUtils.getInstance(userid).deleteOne(appid);
            AppXDBUtils.getInstance(userid).insert(emmAppInfo);
            resultJson.put("code", "1");
            resultJson.put("isfinish", "1");
            resultJson.put("path", result.getAbsolutePath());
            resultJson.put("percent", 100);
            resultJson.put("message", "已经下载完毕请使用安装文件");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The caller gets isfinish "1" with the file path before the installer activity is
        // started.
        callBack.onResult(resultJson);
        //安装APP
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上7.0是24
            //provider authorities
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(result.getAbsolutePath()));
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(result.getAbsolutePath())), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Example: userid "u1", appid "a1", version "2.0" gives folderpath filesDir/u1/a1/2.0, fwww
     * filesDir/u1/a1/2.0/www/ and up filesDir/u1.
     */
    private static void installZIPAPP(File result, Context context, String userid, String appid,String version,String downloadurl,JSONObject resultJson, boolean isUpgrade, boolean isSummerApp, YYUDACallback callBack) {
       Log.i("zipinstall", "download ZIPAPP success");
        HashMap<String, String> body = new HashMap<>();
        body.put("path", result.getAbsolutePath());
        String folderpath = context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/" + version;
        String fwww = context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/"+ version +"/www/";
        String up = context.getFilesDir().getPath() + "/" + userid;
        body.put("folderpath", folderpath);
        ZipFile zipFile = null;
        try {
            String zipFilePath = body.get("path");
            if(!StringUtils.isEmpty(zipFilePath)){
                // Every ".." sequence is stripped from the path before AppHelper.getFile resolves
                // it.
                zipFilePath = zipFilePath.replace("..","");
            }
            File file = AppHelper.getFile(context,zipFilePath);
            // ZipFile(File, Charset) exists from API 24. It decodes entry names as GBK, so
            // archives whose names are not UTF-8 unpack with correct names. Older versions use the
            // default constructor, which decodes them as UTF-8.
            if(Build.VERSION.SDK_INT >= 24){
                Charset gbk = Charset.forName("gbk");
                zipFile = new ZipFile(file,gbk);
            }else {
                zipFile = new ZipFile(file);
            }
            // The previous record is looked up under the user first and then in the "" instance.
            // When one is found, its installed-version folder is passed to upZipFile as oldPath.
            EmmAppInfo emmAppInfo1 = AppXDBUtils.getInstance(userid).find(appid);
            if(emmAppInfo1 == null)
            emmAppInfo1 = AppXDBUtils.getInstance("").find(appid);
            if(emmAppInfo1!=null){
                String oldpath =  context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/"+ emmAppInfo1.getInstalledVersion();
                body.put("oldPath",oldpath);
            }
            AppHelper.upZipFile(context, body, zipFile, isUpgrade, isSummerApp);//下载后解压重新安装更新包;

            EmmAppInfo emmAppInfo = new EmmAppInfo();
            emmAppInfo.setAppid(appid);
            emmAppInfo.setDownloadurl(downloadurl);
            emmAppInfo.setInstalledVersion(version);
            // The record is also removed from the "" instance, so afterwards the app is recorded
            // only under this user.
            AppXDBUtils.getInstance("").deleteOne(appid);
            AppXDBUtils.getInstance(userid).deleteOne(appid);
            AppXDBUtils.getInstance(userid).insert(emmAppInfo);

            // Stores the user root "up", not the version folder, under both appid and
            // appid+userid, so lookups by either key find it.
            YYUDALoca.setAppLoca(context, appid, up);//将具体位置存储到sp里
            YYUDALoca.setAppLoca(context, appid+userid, up);
            if (isSummerApp ) {
                // Only for isSummerApp is the www folder of this version also stored, under
                // CommonUtils.silentUpgradeKey.
                YYUDALoca.setAppLoca(context,CommonUtils.silentUpgradeKey(context), fwww);//放在shared preference里
            }
            // The downloaded archive and the file resolved by getFile are deleted once unpacking
            // has succeeded.
            if(result!=null)
            result.delete();
            if(file!=null)
            file.delete();
            try {
                resultJson.put("code", "1");
                resultJson.put("isfinish", "1");
                resultJson.put("percent", 100);
                resultJson.put("message", "success");
                callBack.onResult(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            callBack.onError("解压失败");
            e.printStackTrace();
        } finally {
            // The zip is closed on every path; a failure while closing is only logged.
            try {
                if(zipFile!=null)
                zipFile.close();
            } catch (IOException e) {
                Log.d("downloadwww", e.getMessage());
            }
        }
    }

    /**
     * 判断是否登录
     * @param context
     * @param appid 应用id，即applicationId
     * @param callBack
     * @return
     * @throws JSONException
     */
    @Nullable
    public static boolean NOLoginCallbackResult(Context context, String appid,YYUDACallback callBack) throws JSONException {
        // A return of true means there is no user id and onError has already received, for
        // example, {"appid":"a1","message":"当前未登录"}; the caller should stop.
        final JSONObject resultJson = new JSONObject();
        if (StringUtils.isEmpty(EMMSDKConfig.getUserId(context))) {
            if (!StringUtils.isEmpty(appid)) {
                resultJson.put("appid", appid);
            }
            resultJson.put("message", "当前未登录");
            callBack.onError(resultJson.toString());
            return true;
        }
        return false;
    }

    /**
     * 删除应用
     * @param context
     * @param appid 应用id，即applicationId
     * @param callback
     */
    public static void removeWebApp(Context context, String userid, String appid, YYUDACallback callback) {
            // Finds the record the same way installZIPAPP does. Without a record, or without the
            // installed-version folder on disk, the caller gets fileMissing and nothing is
            // changed.
            EmmAppInfo emmAppInfo1 = AppXDBUtils.getInstance(userid).find(appid);
            if(emmAppInfo1 == null)
                emmAppInfo1 = AppXDBUtils.getInstance("").find(appid);
            if(emmAppInfo1==null) {
                fileMissing(appid, callback);
                return;
            }
        String oldpath =  context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/"+ emmAppInfo1.getInstalledVersion();
        File file = new File(oldpath);
        if (file.exists()) {
            // Deletes the version folder, the records in both AppXDBUtils instances and the stored
            // location under the appid key.
            AppHelper.umDeleteDir(oldpath);
            AppXDBUtils.getInstance("").deleteOne(appid);
            AppXDBUtils.getInstance(userid).deleteOne(appid);
            YYUDALoca.deleteAppLoca(context, appid);
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("code", "1");
                resultJson.put("message", "success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(resultJson);
        } else {
            fileMissing(appid, callback);
        }

    }

    /**
     * Per-app JSON for getAppList. version, lastversion and appicon come from the web or native
     * fields according to systemtype. isupdate is "true" only when isNewVersion is exactly "1";
     * "0", "" or null give "false".
     */
    private static JSONObject appToJson(AppDataInfo object) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", object.appid);
            jsonObject.put("appname", object.appname);
            jsonObject.put("appdetail", object.appdetail);
            jsonObject.put("appgroupcode", object.appgroupcode);
            jsonObject.put("installed", object.installed);
            if (AppHelper.isWebApp(object.systemtype)) {
                jsonObject.put("version", object.webversion);
                jsonObject.put("lastversion", object.lastversion);
                jsonObject.put("appicon", object.webicon);
            } else {
                jsonObject.put("version", object.version);
                jsonObject.put("appicon", object.appicon);
                jsonObject.put("lastversion", object.lastversion);
            }
            if ("1".equals(object.isNewVersion)) {
                jsonObject.put("isupdate", "true");
            } else {
                jsonObject.put("isupdate", "false");
            }
            jsonObject.put("appgroup", object.appgroup);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Raw export of every field, with appgroup under the key "apptype". If a put fails, the array
     * built so far is returned.
     */
    private static JSONArray appToJson(ArrayList<AppDataInfo> appDataInfos) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (int i = 0; i < appDataInfos.size(); i++) {
                AppDataInfo appDataInfo = appDataInfos.get(i);
                JSONObject object = new JSONObject();
                object.put("appid",appDataInfo.appid);
                object.put("className",appDataInfo.className);
                object.put("downloadurl",appDataInfo.downloadurl);
                object.put("appicon",appDataInfo.appicon);
                object.put("isNewVersion",appDataInfo.isNewVersion);
                object.put("appdetail",appDataInfo.appdetail);
                object.put("appname",appDataInfo.appname);
                object.put("packageName",appDataInfo.packageName);
                object.put("systemtype",appDataInfo.systemtype);
                object.put("apptype",appDataInfo.appgroup);
                object.put("version",appDataInfo.version);
                object.put("webicon",appDataInfo.webicon);
                object.put("webintroduction",appDataInfo.webintroduction);
                object.put("weburl",appDataInfo.weburl);
                object.put("webzipurl",appDataInfo.webzipurl);
                object.put("userinfo",appDataInfo.userinfo);
                object.put("webversion",appDataInfo.webversion);
                object.put("appgroupcode",appDataInfo.appgroupcode);
                object.put("installed",appDataInfo.installed);
                object.put("lastversion",appDataInfo.lastversion);
                jsonArray.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * 更新文件
     *
     * @param context
     * @param downloadTarg  文件路径
     * @param userid
     * @param appid
     */
    private static boolean updateFileIsExists(Context context, String downloadTarg, String userid, String appid) {
        // Returns true in every case after the cleanup, and callers only go on when it is true.
        String wwwPath =  context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/www/";

        if(fileIsExists(wwwPath)){
            final File file = new File(wwwPath);
            YYFileUtil.deleteFileDir(file);
        }
        if (fileIsExists(downloadTarg)) {//下载文件都放在targ，下载前先删掉
            final File file = new File(downloadTarg);
            file.delete();
        }
        return true;
    }

    //文件存在
    public static boolean fileIsExists(String strFile){
        // Any exception counts as absent; for example, a null path makes the File constructor
        // throw NullPointerException, and the method returns false.
        try{
            File f=new File(strFile);
            if(f.exists()){
                return true;
            }
        }catch (Exception e){
            return false;
        }
        return false;
    }

    /**
     * 根据类名启动应用程序
     */
    public static void openApp(Context context, AppDataInfo appInfo) {
        // Starts the activity named by packageName and className. If it is not installed, a toast
        // is shown instead of an exception reaching the caller.
        try {
            Intent intent = new Intent();
            intent.setClassName(appInfo.packageName,appInfo.className);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, "This application is not installed");
        }
    }

    //获取应用信息，优先从缓存中获取
    public static AppDataInfo getAppDataInfo(Context context, String userid, String appid) {
        // While the index is filled, only the cache is used, and an appid missing from it returns
        // null without a database lookup. A null or empty index sends the lookup to the table.
        AppDataInfo appDataInfo=null;
        if(appid_Index != null && appid_Index.size() >0){
            Integer appindex =appid_Index.get(appid);
            if(localAppDataList != null && localAppDataList.size()>0 && appindex != null && appindex >=0  )
            appDataInfo = localAppDataList.get(appindex);
        }else {
            appDataInfo = getAppDataInfos(context, userid, appid);
        }
        return appDataInfo;
    }

    /**
     * 获取存储路径
     *
     * @param context
     * @return
     */
    public static String getStorageDirectory(Context context) {
        // From API 23 this uses the app-specific external files directory, and below that the
        // shared external storage root. Either way the result ends with "/".
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? context.getExternalFilesDir(null).getAbsolutePath() + FILEPATH :
                Environment.getExternalStorageDirectory().getAbsolutePath() + FILEPATH;
    }

    /**
     * Needs the cache built by getAppList; without it, or for an appid not in the index, the
     * caller gets code "0" with "应用不存在". Web apps download webzipurl and other apps download
     * downloadurl.
     */
    public static void installWebAppForAncient(final Context context, final String userid, final String appid, final YYUDACallback callBack) throws JSONException {
        final JSONObject resultJson = new JSONObject();

        Integer index_appid = appid_Index == null ? null : appid_Index.get(appid);
        if(index_appid == null || localAppDataList == null){
            resultJson.put("code","0");
            resultJson.put("message","应用不存在");
            callBack.onResult(resultJson);
            return;
        }
        final AppDataInfo appData = localAppDataList.get(index_appid);

        String webzipurl = "";
        if(AppHelper.isWebApp(appData.systemtype)){
            webzipurl = appData.webzipurl;
        }else{
            webzipurl = appData.downloadurl;
        }
        if(StringUtils.isEmpty(webzipurl)){
            resultJson.put("code","0");
            resultJson.put("message","下载地址为空");
            callBack.onResult(resultJson);
            return;
        }
        RequestParams params = new RequestParams(webzipurl);
        //自定义保存路径
        params.setAutoRename(true);
        // Example: appid "a1" saves to filesDir/a1. The same path goes to updateFileIsExists,
        // which first removes anything left there.
        String downloadTarg = context.getFilesDir().getPath() + "/" +appid;

        params.setSaveFilePath(downloadTarg);
        if(!updateFileIsExists(context, downloadTarg, userid, appid)){
            return;
        }

        // Uses the xUtils HTTP client directly rather than the data accessor, so errors arrive as
        // a Throwable.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            //当前毫秒
            long time = System.currentTimeMillis();

            // Two independent checks: web apps are unpacked, systemtype "6" only reports the path,
            // and any other type gets no final callback.
            public void onSuccess(File result) {
                if(AppHelper.isWebApp(appData.systemtype)){
                    installZIPAPPForAncient(result, context, userid, appid, appData, resultJson,callBack);
                }
                if("6".equals(appData.systemtype)){
                    installAPKAPPForAncient(result, context, userid, appid,appData, resultJson, callBack);
                }

            }

            @Override
            public void onFinished() {
                Log.d("downloadwww", "onFinished");
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
                Log.d("downloadwww", "total :" + l + ", current :" + l1 + ",  isdownloading : " + b);
                float percent = (float) l1 / l * 100;
                if ((percent > 0 && (time + 500) < System.currentTimeMillis()) || percent == 100) {
                    time = System.currentTimeMillis();
                    try {
                        resultJson.put("code", "1");
                        resultJson.put("percent", percent);
                        resultJson.put("message", "progress");
                        resultJson.put("isfinish", "0");
                        Log.v("apploading", "progress: " + percent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callBack.onResult(resultJson);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("downloadwww", "fail");
                // The Throwable is dropped and the caller always receives "下载失败".
                callBack.onError("下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Log.d("downloadwww", "onCancelled");
            }


        });

    }

    /**
     * Only reports completion with the file path; it writes no install record and starts no
     * installer.
     */
    private static void installAPKAPPForAncient(File result, Context context, String userid, String appid,
                                          AppDataInfo appInfo,JSONObject resultJson, YYUDACallback callBack) {
        try {
            resultJson.put("code", "1");
            resultJson.put("isfinish", "1");
            resultJson.put("path", result.getAbsolutePath());
            resultJson.put("percent", 100);
            resultJson.put("message", "已经下载完毕请使用安装文件");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onResult(resultJson);
    }

    /**
     * The location is stored as the version folder before unpacking. If unpacking fails, the
     * method returns early, and the cache, the table and the downloaded file stay as they were.
     */
    private static void installZIPAPPForAncient(File result, Context context, String userid, String appid,
                                          AppDataInfo appInfo,JSONObject resultJson, YYUDACallback callBack) {
        Log.i("downloadwww", "success");
        HashMap<String, String> body = new HashMap<>();
        body.put("path", result.getAbsolutePath());
        String folderpath = context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/" + appInfo.webversion;
        YYUDALoca.setAppLoca(context, appid, folderpath);
        body.put("folderpath", folderpath);
        ZipFile zipFile = null;
        File file = null;
        try {
            String zipFilePath = body.get("path");
            if(!StringUtils.isEmpty(zipFilePath)){
                zipFilePath = zipFilePath.replace("..","");
            }
            file = AppHelper.getFile(context,zipFilePath);
            zipFile = new ZipFile(file);
            AppHelper.upZipFile(context, body, zipFile, false,false);
        } catch (ZipException e) {
            e.printStackTrace();
            callBack.onError("解压失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            callBack.onError("解压失败");
            return;
        } finally {
            try {
                if(zipFile !=null)
                zipFile.close();
            } catch (IOException e) {
                Log.d("downloadwww", e.getMessage());
            }
        }
        // appInfo is the object held in localAppDataList, so these changes show in the cache as
        // well as in the table row matched by appid and userinfo.
        appInfo.isNewVersion = "0";//..更新完要设置为不需要更新了
        appInfo.lastversion = appInfo.webversion;//更新版本号
        appInfo.installed = "true";//更新完要change状态为已安装
        mAppDaoImpl.update(appInfo,"appid = ? and userinfo = ?",new String[]{appid,userid});
        if(result!=null)
        result.delete();
        if(file!=null)
        file.delete();
        try {
            resultJson.put("code", "1");
            resultJson.put("isfinish", "1");
            resultJson.put("percent", 100);
            resultJson.put("message", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBack.onResult(resultJson);
    }

    /** The answer to a remove whose app or files are not there: onError with the appid and "文件不存在". */
    private static void fileMissing(String appid, YYUDACallback callback) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("appid", appid);
            resultJson.put("message", "文件不存在");
            callback.onError(resultJson.toString());
        } catch (JSONException e) {
            // If building the JSON fails, the object as filled so far goes to onResult instead of
            // onError.
            e.printStackTrace();
            callback.onResult(resultJson);
        }
    }

    /**
     * Like installWebAppForAncient, needs the cache built by getAppList. The folder to delete
     * comes from the cached webversion.
     */
    public static void removeWebAppForAncient(Context context, String userid, String appid, YYUDACallback callback) {
        Integer index_appid = appid_Index == null ? null : appid_Index.get(appid);
        if (index_appid == null || localAppDataList == null) {
            fileMissing(appid, callback);
            return;
        }
        AppDataInfo appInfo = localAppDataList.get(index_appid);
        String oldpath =  context.getFilesDir().getPath() + "/" + userid + "/" + appid + "/"+ appInfo.webversion;
        File file = new File(oldpath);
        if (file.exists()) {
            AppHelper.umDeleteDir(oldpath);
            LocalAppDaoImpl appDaoImpl = getDaoImpl(context);
            // Resets the entry to not installed with an update offered, so the list shows it as
            // installable again. The location is set to "" rather than removed.
            appInfo.isNewVersion = "1";
            appInfo.webversion = "";
            appInfo.installed = "false";
            appDaoImpl.update(appInfo,"appid = ? and userinfo = ?",new String[]{appid,userid});
            YYUDALoca.setAppLoca(context, appid, "");
            JSONObject resultJson = new JSONObject();
            try {
                resultJson.put("code", "1");
                resultJson.put("message", "success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(resultJson);
        } else {
            fileMissing(appid, callback);
        }

    }

}
