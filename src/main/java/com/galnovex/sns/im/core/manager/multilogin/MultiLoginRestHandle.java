/*
 * Fetches the list of the user's online clients and removes one of them over HTTP. Each method
 * first obtains a token asynchronously, then builds the URL from a settings template with the
 * enterprise key, app key and user id. The token goes in the Authorization header, and the ESN
 * provider's access token is passed as excludeIdentify. A token failure forwards its own code and
 * message, while a request failure reports -1. A response body is parsed with fastjson into
 * YYOnlineClientListEntity before onSuccess, and every step skips a null caller callback.
 */
package com.galnovex.sns.im.core.manager.multilogin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.multilogin.YYOnlineClientListEntity;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class MultiLoginRestHandle extends RestHandler {

    /**
     * 获取在线多端列表
     */
    public void getOnlineClientList(final YYIMCallBack<YYOnlineClientListEntity> callBack) {
        // All work happens inside the token callback, so the caller's callback fires
        // asynchronously and only after a token has arrived.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String user = YYIMSessionManager.getInstance().getUserId();
                // The list URL template is filled positionally with enterprise key, app key and
                // user id, so its placeholders must follow that order.
                String url = String.format(YYIMSettings.getInstance().getOnlineClientListUrl(), etp, app, user);
                String excludeIdentify = YYIMProviderHandler.getInstance().getEsnApiProvider().getAccessToken();
                // excludeIdentify travels here as a query parameter added through addParams.
                YYHttpClient.get()
                    .url(url)
                    .addHeader("Authorization", token)
                    .addParams("excludeIdentify", excludeIdentify)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Throwable e) {
                            if (callBack != null){
                                // An empty or null exception message is replaced by a fixed
                                // failure text; the code is always -1 on this path.
                                callBack.onError(-1,TextUtils.isEmpty(e.getMessage()) ? "获取多端在线列表失败" : e.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (callBack != null){
                                // The raw body is converted to YYOnlineClientListEntity with
                                // fastjson before it reaches the caller.
                                callBack.onSuccess(JSON.parseObject(response, YYOnlineClientListEntity.class));
                            }
                        }
                    }, true);
            }

            @Override
            public void onProgress(int progress, String message) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callBack != null){
                    // Token errors keep their original code and message rather than being mapped
                    // to -1.
                    callBack.onError(errCode,errMsg);
                }
            }
        });


    }

    /**
     * 踢除用户个端
     */
    public void kickoutOnlineClient(final YYIMCallBack<YYOnlineClientListEntity> callBack, final String clientIdentify) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String user = YYIMSessionManager.getInstance().getUserId();
                // The kick URL template takes a fourth value after enterprise key, app key and
                // user id: the identifier of the client to remove.
                String url = String.format(YYIMSettings.getInstance().getKickOnlineClientUrl(), etp, app, user, clientIdentify);
                Map<String, String> args = new HashMap<String, String>();
                String excludeIdentify = YYIMProviderHandler.getInstance().getEsnApiProvider().getAccessToken();
                // Unlike the list request, excludeIdentify is not added through addParams;
                // UrlUtils.plusExtendUrlParam merges it into the URL query instead.
                args.put("excludeIdentify", excludeIdentify);

                YYHttpClient.delete()
                    .url(UrlUtils.plusExtendUrlParam(url, args))
                    .addHeader("Authorization", token)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Request request, Throwable e) {
                            if (callBack != null){
                                // Same fallback rule as the list request: a fixed text replaces an
                                // empty message, with code -1.
                                callBack.onError(-1,TextUtils.isEmpty(e.getMessage()) ? "剔除其他在线端失败" : e.getMessage());
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (callBack != null){
                                // The kick response is parsed into the same entity type as the
                                // list response.
                                callBack.onSuccess(JSON.parseObject(response, YYOnlineClientListEntity.class));
                            }
                        }
                    }, true);
            }

            @Override
            public void onProgress(int progress, String message) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callBack != null){
                    callBack.onError(errCode,errMsg);
                }
            }
        });



    }

}
