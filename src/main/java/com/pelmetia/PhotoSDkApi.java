/*
 * Entry point of a photo SDK: a lazily created singleton keeps the application context and
 * launches the photo selector or OCR camera screens. A start call validates the parameters and the
 * storage permission. It then posts to a server URL given in the parameters, or gets one from a
 * config service using the customer code, caches it under the preference key "url" and posts
 * optype 5 there. From the reply it saves the login fields and barcode, creates a folder named
 * after the barcode, starts PhotoSelectorActivity and downloads any listed image URLs on a
 * background thread. Public static fields expose the context, barcode, image list and last encoded
 * parameters; deleteTepFile posts optype 6 to the cached URL.
 */
package com.pelmetia;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelmetia.ui.DeleteOptCallBack;
import com.pelmetia.ui.OCROptCallBack;
import com.pelmetia.ui.PhotoSelectorActivity;
import com.pelmetia.ui.StartSDKCallBack;
import com.pelmetia.ui.TakePhotoActivityNew;
import com.pelmetia.util.ImageDownloader2;
import com.pelmetia.util.PreferenceUtils;
import com.pelmetia.util.ServerConfigCodec;
import com.pelmetia.util.StorageUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSDkApi {
    /**
     * Application context set by the constructor; the instance methods use it for requests,
     * preferences, toasts and activity launches, so init must run before them.
     */
    public static Context mContext;
    public static List lsPath = new ArrayList();
    /**
     * URLs from the last start reply's images array; replaced by a new list on each handled reply
     * and read by the background download thread.
     */
    public static List Inages = new ArrayList();
    public static boolean isPermissionsManager = false;
    /**
     * volatile so a thread passing the unsynchronized check in init sees a fully constructed
     * instance.
     */
    private static volatile PhotoSDkApi instans;
    /**
     * Allocated with one slot per listed image when a reply has images; nothing in this class
     * fills the slots.
     */
    public static Bitmap[] mBitmap;
    private Intent intent;
    /**
     * Value returned by getUploadResult; set by setResult and reset to null at the start of each
     * start call.
     */
    private JSONObject result;
    /**
     * Customer code from the last start call without a serverurl; the two-argument requestStartSDK
     * compares it against the cached URL.
     */
    private String customcode;
    /**
     * Encoded form of the last start parameters, reassigned inline each time a request is built.
     */
    public static String plugparam = "";
    /**
     * OCR receiver kept by StartPhotoOCR so setOCRResult can deliver a message later.
     */
    private OCROptCallBack CallocrBack;
    /**
     * Barcode from the last accepted start reply; it also names the storage folder and its own
     * preference key.
     */
    public static String barcode;

    private PhotoSDkApi(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    public static boolean CameraPermission(Context context) {
        // Returns true only when the calling process or this app holds CAMERA.
        int grant = context.checkCallingOrSelfPermission(Manifest.permission.CAMERA);

        if (grant != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    //相册权限
    public static boolean hasExternalStoragePermission(Context context) {
        // Only read access to external storage is checked here.
        int grant = context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (grant != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * 双重检验锁单例
     */
    public static PhotoSDkApi init(Context mContextl) {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two racing threads from each creating one. Later calls ignore their context
        // argument.
        if (instans == null) {
            synchronized (PhotoSDkApi.class) {
                if (instans == null) {
                    instans = new PhotoSDkApi(mContextl);
                }
            }
        }
        return instans;
    }

    /**
     * 接口开始调用
     */
    public void startTakePhoto(JSONObject params, StartSDKCallBack callBack) {
        // 检查启动参数
        result = null;
        if (params == null) {
            if (callBack != null) {
                callBack.startResult("启动参数不能为空");
            }
            return;
        }
        //相册权限
        if (!hasExternalStoragePermission(mContext)) {
            callBack.startResult("存储权限未开启，请到系统-设置-授权管理开启！");
            Toast.makeText(mContext, "存储权限未开启，请到系统-设置-授权管理开启！", Toast.LENGTH_LONG).show();
            return;
        }
        // 获取服务器地址
        String serverurl = params.optString("serverurl");
        // A non-empty serverurl takes the direct path; an absent one makes optString return "",
        // which falls through to the customer-code lookup.
        if (!TextUtils.isEmpty(serverurl)) {
            String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
            Pattern patt = Pattern.compile(regex);
            Matcher matcher = patt.matcher(serverurl);
            boolean isMatch = matcher.find();
            if (isMatch) {
                String fordername = "";
                JSONObject jobParam = params.optJSONObject("param");
                // The folder name defaults to "photo" when param has no fordername.
                fordername = jobParam.optString("fordername", "photo");
                requestStartSDK(params, callBack, fordername, serverurl);
            } else {
                if (callBack != null) {
                    callBack.startResult("url不合法");
                }
            }
        } else {
            //清空用户信息
            PreferenceUtils.removeKey(mContext, "loginaccount");
            PreferenceUtils.removeKey(mContext, "loginkey");
            PreferenceUtils.removeKey(mContext, "logininfo");
            PreferenceUtils.removeKey(mContext, "loginname");

            // Kept for requestStartSDK, which checks it against the cached URL before posting.
            customcode = params.optString("customcode");

            // getString3 returns an Object that is cast to String here; an empty cached URL
            // triggers a lookup from the config service, otherwise the cached URL is reused
            // directly.
            Object urlContacts = PreferenceUtils.getString3(mContext, "url", "");
            if (TextUtils.isEmpty((String) urlContacts)) {
                // The AsyncTask runs the blocking execute() off the main thread and hands the
                // parsed JSON to onPostExecute on the main thread, where callbacks and toasts run.
                new AsyncTask<Void, Void, JSONObject>() {

                    @Override
                    protected JSONObject doInBackground(Void... params1) {
                        JSONObject robj = null;
                        try {

                            //根据客户编码获取服务器地址
                            String s = ServerConfigCodec.encodeBase64(params.toString());
                            // optype 7 asks the config service for the server URL that matches
                            // these parameters; plugparam is updated while the request is built.
                            Response resp = OkHttpUtils.post().url("http://app.config.example/PhotoAppConfig/appserver/allService").addParams("optype", "7").addParams("plugparam", plugparam = s).build().execute();
                            // A non-2xx reply or any exception leaves robj null, which
                            // onPostExecute reports as a server access failure.
                            if (resp.isSuccessful())
                                robj = new JSONObject(resp.body().string());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return robj;
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        if (result != null) {
                            // On result "1" the returned serverurl is cached, and only a non-empty
                            // one goes on to requestStartSDK; an empty one ends with no callback
                            // at all.
                            if ("1".equals(result.optString("result")))// 1：成功
                            {
                                PreferenceUtils.saveString(mContext, "url", result.optString("serverurl"));

                                if (!result.optString("serverurl").equals("")) {
                                    requestStartSDK(params, callBack);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.startResult("url 获取失败,msg：" + result.optString("errmsg"));
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.startResult("服务器访问失败");
                            }
                        }
                    }
                }.execute();
            } else {
                requestStartSDK(params, callBack);
            }
        }
    }

    /**
     * Cached-URL variant: it first checks that the stored customer code still matches the cached
     * URL, then posts optype 5 to that URL.
     */
    private void requestStartSDK(JSONObject params, final StartSDKCallBack callBack) {
        final Object urlContacts = PreferenceUtils.getString3(mContext, "url", "");

        //客户编码判断是否有修改过
        if (!customcode.equals("")) {
            if (customcode.equals("default")) {
                if (!urlContacts.equals(System.getProperty("pelmetia.serverurl.default", "http://203.0.113.11:8081/PhotoApp/appserver/allService"))) {
                    PreferenceUtils.saveString(mContext, "url", "");
                    Toast.makeText(mContext, "客户编码有修改，请重新填写登陆！", Toast.LENGTH_LONG).show();
                    callBack.startResult("");
                    return;
                }
            } else if (customcode.equals("efgf8xd9")) {
                if (!urlContacts.equals(System.getProperty("pelmetia.serverurl.efgf8xd9", "http://203.0.113.12:8001/PhotoApp/appserver/allService"))) {
                    PreferenceUtils.saveString(mContext, "url", "");
                    Toast.makeText(mContext, "客户编码有修改，请重新填写登陆！", Toast.LENGTH_LONG).show();
                    callBack.startResult("");
                    return;
                }
            } else if (customcode.equals("xx9i3hpm")) {
                if (!urlContacts.equals(System.getProperty("pelmetia.serverurl.xx9i3hpm", "http://203.0.113.13:8070/PhotoApp/appserver/allService"))) {
                    PreferenceUtils.saveString(mContext, "url", "");
                    Toast.makeText(mContext, "客户编码有修改，请重新填写登陆！", Toast.LENGTH_LONG).show();
                    callBack.startResult("");
                    return;
                }
            }
        }


        // Parameters are encoded by ServerConfigCodec and sent as plugparam with optype 5.
        String s = ServerConfigCodec.encodeBase64(params.toString());
        OkHttpUtils.post().url(PreferenceUtils.getString3(mContext, "url", "")).addParams("optype", "5").addParams("plugparam", plugparam = s).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (callBack != null) {
                    callBack.startResult("服务器访问失败,e：" + e);
                }
            }

            // onResponse calls this. At the end the callback gets the raw reply s, even when
            // parsing fails or permission is missing.
            public void handleResponse(Call call, String s) {
                try {
                    //相册权限
                    if (hasExternalStoragePermission(mContext)) {
                        JSONObject result = new JSONObject(s);
                        //更新用户信息
                        PreferenceUtils.saveString(mContext, "loginaccount", result.optString("loginaccount", ""));
                        PreferenceUtils.saveString(mContext, "loginkey", result.optString("loginkey", ""));
                        PreferenceUtils.saveString(mContext, "logininfo", result.optString("logininfo", ""));
                        PreferenceUtils.saveString(mContext, "loginname", result.optString("loginname", ""));
                        // 保存barcode到本地
                        String responseBarcode = result.optString("barcode", "");
                        // The barcode becomes a directory name and a preference key, so a name
                        // with a separator, or "." or "..", is rejected by throwing into the
                        // catch. Nothing after this runs, but the login fields above are already
                        // saved.
                        if (!isPlainName(responseBarcode)) {
                            throw new JSONException("barcode");
                        }
                        barcode = responseBarcode;

                        // The barcode folder is created before the selector screen opens.
                        StorageUtils.getOrCreateDirPath(mContext, barcode);
                        PreferenceUtils.saveString(mContext, barcode, barcode);

                        intent = new Intent(mContext, PhotoSelectorActivity.class);
                        intent.putExtra("fordername", barcode);
                        intent.putExtra("isFromYY", true);
                        intent.putExtra("result", "1".equals(result.optString("result")));
                        intent.putExtra("resultmsg", result.optString("errmsg"));
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // optString gives "" when images is missing, and new JSONArray("") throws,
                        // so a reply without an images array never starts the selector.
                        JSONArray jarray = new JSONArray(result.optString("images"));
                        Inages = new ArrayList();

                        // Both branches start the selector. A non-empty list also collects each
                        // entry's imageurl and downloads them on a new thread; if an entry lacks
                        // imageurl, getString throws after the screen has started, and the
                        // download is skipped.
                        if (jarray.length() <= 0) {
                            mContext.startActivity(intent);
                        } else {
                            mContext.startActivity(intent);
                            mBitmap = new Bitmap[jarray.length()];
                            for (int i = 0; i < jarray.length(); i++) {

                                String BitmapURL = ((JSONObject) jarray.get(i)).getString("imageurl");
                                Inages.add(BitmapURL);
                            }
                            // The download runs on a plain thread so the callback thread is not
                            // blocked.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    ImageDownloader2.downloadImages(mContext, Inages);
                                }
                            }).start();

                        }
                    } else {
                        Toast.makeText(mContext, "存储权限未开启，请到系统-设置-授权管理开启！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callBack != null) {
                    callBack.startResult(s);
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                handleResponse(call, response);
            }
        });
    }

    /**
     * 开始OCR识别
     */
    public void StartPhotoOCR(Context context, OCROptCallBack callOCR) {
        // With a null callback the permission check is skipped and the camera screen opens
        // directly; the earlier CallocrBack stays in place.
        if (callOCR != null) {
            CallocrBack = callOCR;
            boolean CPermission = CameraPermission(mContext);
            if (!CPermission) {
                callOCR.OCRBack("相机权限未开启");
                Toast.makeText(mContext, "相机权限未开启！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Started from the caller's context, so no NEW_TASK flag is added.
        context.startActivity(new Intent(context, TakePhotoActivityNew.class));
    }

    /**
     * 设置OCR的返回结果
     */
    public void setOCRResult(String message) {
        // Needs an earlier StartPhotoOCR call with a non-null callback, since CallocrBack starts
        // out null.
        CallocrBack.OCRBack(message);
    }

    /**
     * 动态配置服务器地址，开始调用
     */
    public void startTakePhotoserverurl(JSONObject params, StartSDKCallBack callBack) {
        result = null;
        if (params == null) {
            if (callBack != null) {
                callBack.startResult("启动参数不能为空");
            }
            return;
        }

        // Unlike startTakePhoto, this checks no storage permission and has no fallback: an absent
        // serverurl becomes "", which fails the pattern and gets the invalid-URL reply.
        String serverurl = params.optString("serverurl");
        String regex = "(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(serverurl);
        boolean isMatch = matcher.find();
        if (isMatch) {
            String fordername = "";
            JSONObject jobParam = params.optJSONObject("param");
            fordername = jobParam.optString("fordername", "photo");
            requestStartSDK(params, callBack, fordername, serverurl);
        } else {
            if (callBack != null) {
                callBack.startResult("url不合法");
            }
        }
    }

    /**
     * Posts to the given URL and, once the reply parses as JSON, caches that URL as "url", which
     * deleteTepFile and the cached-URL variant read later.
     */
    private void requestStartSDK(JSONObject params, final StartSDKCallBack callBack, final String fordername, final String serverUrl) {
        String s = ServerConfigCodec.encodeBase64(params.toString());
        OkHttpUtils.post().url(serverUrl).addParams("optype", "5").addParams("plugparam", plugparam = s).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (callBack != null) {
                    callBack.startResult("服务器访问失败,e：" + e);
                }
            }

            public void handleResponse(Call call, String s) {

                try {
                    JSONObject result = new JSONObject(s);
                    // The URL is cached before the barcode check, so it is kept even when a bad
                    // barcode stops the launch.
                    PreferenceUtils.saveString(mContext, "url", serverUrl);
                    //更新用户信息
                    PreferenceUtils.saveString(mContext, "loginaccount", result.optString("loginaccount", ""));
                    PreferenceUtils.saveString(mContext, "loginkey", result.optString("loginkey", ""));
                    PreferenceUtils.saveString(mContext, "logininfo", result.optString("logininfo", ""));
                    PreferenceUtils.saveString(mContext, "loginname", result.optString("loginname", ""));
                    // 保存barcode到本地
                    String responseBarcode = result.optString("barcode", "");
                    if (!isPlainName(responseBarcode)) {
                        throw new JSONException("barcode");
                    }
                    barcode = responseBarcode;
                    StorageUtils.getOrCreateDirPath(mContext, barcode);
                    PreferenceUtils.saveString(mContext, barcode, barcode);

                    Intent intent = new Intent(mContext, PhotoSelectorActivity.class);
                    intent.putExtra("fordername", barcode);
                    intent.putExtra("isFromYY", true);
                    intent.putExtra("result", "1".equals(result.optString("result")));
                    intent.putExtra("resultmsg", result.optString("errmsg"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    JSONArray jarray = new JSONArray(result.optString("images"));
                    Inages = new ArrayList();

                    if (jarray.length() <= 0) {
                        mContext.startActivity(intent);
                    } else {
                        mContext.startActivity(intent);
                        mBitmap = new Bitmap[jarray.length()];
                        for (int i = 0; i < jarray.length(); i++) {
                            String BitmapURL = ((JSONObject) jarray.get(i)).getString("imageurl");
                            Inages.add(BitmapURL);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ImageDownloader2.downloadImages(mContext, Inages);
                            }
                        }).start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callBack != null) {
                    callBack.startResult(s);
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                handleResponse(call, response);
            }
        });
    }

    /**
     * 做删除操作
     */
    public void deleteTepFile(JSONObject params, DeleteOptCallBack callBack) {
        if (params == null) {
            if (callBack != null) {
                callBack.deleteCallBack("删除参数不能为空");
            }
            return;
        }
        // This local barcode shadows the static field. It is sent to the server and names the
        // folder to remove.
        final String barcode = params.optString("barcode");
        // The URL cached by a start call; without one nothing is sent.
        String url = PreferenceUtils.getString3(mContext, "url", "");
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.deleteCallBack("未连接服务器，地址为空");
            }
            return;
        }

        // optype 6 asks the server to delete the record for this barcode.
        OkHttpUtils.post().url(url).addParams("optype", "6").addParams("barcode", barcode).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (callBack != null) {
                    callBack.deleteCallBack("启动参数不能为空");
                }
            }

            public void handleResponse(Call call, String s) {

                try {
                    JSONObject jObj = new JSONObject(s);
                    String code = jObj.optString("result");
                    // Local cleanup runs only when the server reports "1". The preference key is
                    // removed even for a name that fails the check, but the folder is deleted only
                    // for a non-empty plain name.
                    if ("1".equals(code))// 1：成功，0：失败
                    {
                        PreferenceUtils.removeKey(mContext, barcode);
                        if (!TextUtils.isEmpty(barcode) && isPlainName(barcode)) {
                            // isPlainName keeps the resolved path exactly one level under the app
                            // directory.
                            File appDir = new File(StorageUtils.getAppDir(mContext), barcode);
                            if (appDir.exists()) {
                                StorageUtils.deleteRecursively(appDir);
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The callback always gets the raw reply, whether or not it parsed or reported
                // success.
                if (callBack != null) {
                    callBack.deleteCallBack(s);
                }
            }

            @Override
            public void onResponse(Call call, String response) {
                handleResponse(call, response);
            }
        });
    }

    /**
     * 获取上传的结果
     */
    public JSONObject getUploadResult() {
        // Holds whatever setResult stored after the last start call, or null.
        return result;
    }

    private static boolean isPlainName(String name) {
        // Accepts a non-null name with no '/', '\\' or platform separator that is not "." or "..".
        // An empty string passes, so a caller that needs a value checks for emptiness itself.
        return name != null
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(File.separatorChar) < 0
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * 设置结果
     */
    public void setResult(JSONObject result) {
        // Kept until the next start call resets it to null.
        this.result = result;
    }

}
