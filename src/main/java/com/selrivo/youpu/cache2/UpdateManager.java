/*
 * Checks for a newer app build and fetches gray-release patches through the shared HTTP layer.
 * checkClientVersion hands the check to the IM layer's multi-login handler, while checkAppUpdate
 * runs on a pool thread, posts the token and build code, and compares the returned version with
 * the installed version name. A mismatch sends an ordered PUSH_UPDATE broadcast and sets the
 * static updateSent flag, after which both checks do nothing for the rest of the process.
 * fetchGrayUpdatePatch is separate: it issues a network-only GET and relays each callback to the
 * caller.
 */
package com.selrivo.youpu.cache2;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.open.utils.Global;
import com.selrivo.youpu.YouPuApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpExceptionResult;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.HttpResult;
import com.galnovex.chaoke.base.esn.http.IHttpNewCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.AssetsUtils;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.DeviceInfoUtils;
import com.galnovex.chaoke.base.esn.util.PermissionManager;
import com.galnovex.chaoke.base.esn.util.StringUtil;
import com.galnovex.chaoke.base.esn.util.SystemUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.netlibrary.HttpParam;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.manager.multilogin.MultiLoginHandler;
import com.galnovex.sns.im.entity.multilogin.YYVersionEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP更新管理器
 */
public class UpdateManager {

    /**
     * Set only after an update broadcast goes out and never reset here, so once true it turns both
     * version checks into no-ops until the process restarts.
     */
    private static boolean updateSent;

    /**
     * 检测客户端版本
     */
    public static void checkClientVersion() {
        // The request goes out only while the IM connection state is authed; in any other state
        // the call simply returns and nothing is queued for later.
        if (!updateSent) {
            if (JUMPManager.getInstance().getState() == JUMPManager.ConnectState.authed) {
                MultiLoginHandler.getInstance().checkClientVersion(YYIMProviderHandler.getInstance().getEsnApiProvider().getVersion(), YYIMProviderHandler.getInstance().getEsnApiProvider().getAppType(), null);
            }
        }
    }

    /**
     * 检查app是否有新版本
     *
     * @param entity 版本信息，用于判断是否强制升级
     */
    public static void checkAppUpdate(final YYVersionEntity entity) {
        if (!updateSent) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // An isCheckUpdate value of exactly 1 disables the check; any other value lets
                    // the request go out.
                    boolean pause = AssetsUtils.isCheckUpdate(YouPuApplication.getContext()) == 1;
                    if (!pause) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("access_token", UserInfoManager.getInstance().getAccessToken());
                        map.put("vercode", ESNConstants.VERCODE);
                        // The request carries the current access token and the build's VERCODE;
                        // only onPostExecute reacts to the result.
                        MAsyncTask.update(new MAsyncTask.OnTaskListener() {
                            @Override
                            public void onPreExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface request) {

                            }

                            @Override
                            public void onPostExecute(MAsyncTask.TaskMessage task, ESNConstants.RequestInterface request, String result) {
                                try {
                                    // Checked again because several checks can be in flight at
                                    // once; the first response that broadcasts sets the flag and
                                    // later responses drop out here.
                                    if (!updateSent) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String vercode = jsonObject.optString("vercode");
                                        if (!TextUtils.isEmpty(vercode)) {
                                            // The server version is the text after the first dash:
                                            // a vercode of "12-3.4.5" gives "3.4.5". A value with
                                            // no dash yields one part and is ignored.
                                            String parts[] = vercode.split("-");
                                            if (parts.length >= 2) {
                                                String v = parts[1];
                                                // Any difference from the installed version name
                                                // counts as an update, whether the server's version
                                                // is higher or lower.
                                                if (!StringUtil.equals(v, Util.getVersionName(YouPuApplication.getContext()))) {
                                                    String url = jsonObject.optString("url");
                                                    String updesc = jsonObject.optString("updesc");

                                                    Intent receiver = new Intent("android.intent.action.PUSH_UPDATE");
                                                    receiver.putExtra("data", url);
                                                    receiver.putExtra("updesc", updesc);
                                                    receiver.putExtra("vercode", v);
                                                    // With no entity the upgrade is never marked as
                                                    // forced.
                                                    receiver.putExtra("force_upgrade", entity != null ? entity.isUpgrade() : false);
                                                    receiver.putExtra("package", Global.getPackageName());
                                                    // Only receivers holding the push permission from
                                                    // PermissionManager receive this ordered broadcast.
                                                    YouPuApplication.getContext().sendOrderedBroadcast(receiver, PermissionManager.getInstance().getPermissionPush());

                                                    updateSent = true;
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed response is logged and dropped; updateSent stays
                                    // false, so a later check can try again.
                                    e.printStackTrace();
                                }
                            }
                        }, map);
                    }
                }
            });


        }
    }

    /**
     * 获取灰度更新补丁
     *
     * @param callback 回调函数
     */
    public static void fetchGrayUpdatePatch(final IHttpNewCallback callback) {
        // The URL template is filled with "uspace" and the build's VERCODE, and the device model
        // and OS version go along as request parameters.
        String url = String.format(UrlConsts.GET_RESOURCE_APP_GRAY_UPDATE_PATCH, "uspace", ESNConstants.VERCODE);
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", DeviceInfoUtils.getProductName());
        params.put("systemVersion", SystemUtil.getOsVersion());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpParam httpParam = new HttpParam(url, headers, params, null);
        // Each callback is relayed only when one was given; with a null callback the request still
        // runs and its outcome is discarded. This path never reads or sets updateSent.
        HttpManager.doGetAsync(httpParam, HttpManager.RequestPolicy.ONLY_NET, new IHttpNewCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(HttpExceptionResult result) {
                if (callback != null) {
                    callback.onError(result);
                }
            }

            @Override
            public void onStartRequest() {
                if (callback != null) {
                    callback.onStartRequest();
                }
            }
        });
    }
}
