/*
 * Keeps a per-user login history in a local file as a JSON array of one-key objects, each mapping
 * a login type to a Unix time in seconds. Saving happens on a pool thread. The save and
 * removeUploadedLogs are both static synchronized, so they share the class lock and never
 * interleave. When the type is "f", the whole history is posted to the server. After a successful
 * reply, the posted entries are trimmed from the head of the file, and any entries added in the
 * meantime are kept.
 */
package com.galnovex.chaoke.base.esn.manager;

import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.FileUtil;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.StorageUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function :登陆日志管理，登陆时同时记录日志
 */
public class LoginLogManager {
    /**
     * 记录登陆日志
     * @param type 记录的类型，"f"代表第一次打开应用
     */
    public static void saveLoginLog(final String type){
        // Returns at once; the file read and write and any upload happen on the shared pool.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               saveLoginLogSync(type);
                                                           }
                                                       }
        );
    }

    /**
     * 记录登陆日志，本地记录，如果是 first type， 会统计到服务器
     * @param type
     */
    private static synchronized void saveLoginLogSync(String type){
        // The file name embeds the current user id, so each user has a separate history; the
        // upload callback recomputes this path from the user id current at callback time.
        String filePath = StorageUtil.LOGIN_LOG_PREFIX + UserInfoManager.getInstance().getMuserId() + "_log.log";
        String history = FileUtil.readFile(filePath);
        try {
            JSONArray jsonArray;
            // A missing or empty file starts a new array. Content that is not valid JSON throws
            // JSONException, which is caught below, so both this entry and any upload are skipped.
            if (TextUtils.isEmpty(history)){
                jsonArray = new JSONArray();
            }else {
                jsonArray = new JSONArray(history);
            }
            JSONObject logObj = new JSONObject();
            // Milliseconds are cut to whole seconds; for example, type "f" at 12345678 ms stores
            // {"f":12345}.
            logObj.put(type, System.currentTimeMillis() / 1000);
            jsonArray.put(logObj);
            String allHistory = jsonArray.toString();
            // Overwrites the file (append false) with the full array, so the file always holds the
            // whole history.
            FileUtil.writeFile(filePath,false,allHistory);
            if ("f".equals(type)){
                // Sends the entire array, including earlier entries not yet removed, and not only
                // the entry just added.
                appPushStat(allHistory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * app push stat
     * @param data
     */
    private static void appPushStat(final String data) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("app_from", "1"));
        nameValuePairList.add(new BasicNameValuePair("app_type", "2"));
        nameValuePairList.add(new BasicNameValuePair("app_version", Util.getVersionName(ESNBaseApplication.getContext())));
        nameValuePairList.add(new BasicNameValuePair("data", data));
        MLog.i("UrlManager", "ret:" + data);

        MAsyncTask.actionApi(null, ESNConstants.InvokeRequestCategory.USER, ESNConstants.RequestInterface.INVOKE_USER_APP_PUSH_STAT ,
                true , false,
                new MAsyncTask.OnTaskListener() {
                    @Override
                    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {

                    }

                    @Override
                    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, String result) {
                        // Passing null as the class parses only the response envelope, which is
                        // enough to read error_code.
                        Jmodel jModel = GsonUtils.getJmodel(result, null);
                        String filePath = StorageUtil.LOGIN_LOG_PREFIX + UserInfoManager.getInstance().getMuserId() + "_log.log";
                        // The uploaded entries are removed only when error_code is "0". Otherwise the history is
                        // kept and sent again with the next "f" upload.
                        if ("0".equals(jModel.getError_code())) {
                            removeUploadedLogs(filePath, data);
                        }
                    }
                }, nameValuePairList);
    }

    /**
     * Drops as many leading entries as the uploaded array held, which relies on saves only
     * appending. For example, if 3 entries were sent and the file now holds 5, the entries at
     * index 3 and 4 remain. An empty remainder is written as "" so the next save starts a new
     * array.
     */
    private static synchronized void removeUploadedLogs(String filePath, String uploaded) {
        String current = FileUtil.readFile(filePath);
        try {
            int sent = new JSONArray(uploaded).length();
            JSONArray remaining = new JSONArray();
            // An empty or missing file leaves nothing to keep, so the file is just written empty.
            if (!TextUtils.isEmpty(current)) {
                JSONArray all = new JSONArray(current);
                for (int i = sent; i < all.length(); i++) {
                    remaining.put(all.get(i));
                }
            }
            FileUtil.writeFile(filePath, false, remaining.length() == 0 ? "" : remaining.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
