/*
 * Sends the HTTP requests behind MultiTerminalsHandler: fetching the online terminal list and
 * posting a multi-terminal command. Both methods are package-private and follow the same flow.
 * They get a token asynchronously, fill the URL template with enterprise key, app key and user id,
 * and send the token as Authorization. The raw response string goes to the callback without
 * parsing. Token failures pass their own code and message through, request failures report -1, and
 * a null caller callback is skipped at every step.
 */
package com.galnovex.sns.im.core.manager.multiterminals;

import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.multiterminals.YYCommand;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.util.YMDeviceUtil;

public class MultiTerminalsRestHandler extends RestHandler {

    private static final String TAG = MultiTerminalsRestHandler.class.getSimpleName();

    /**
     * 获取在线多端列表
     */
    void getOnlineClientList(final YYIMSimpleCallBack callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String user = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getMultiTerminalsListUrl(), etp, app, user);
                YYHttpClient.get()
                        .addHeader("Authorization", token)
                        .addParams("excludeIdentify", YMDeviceUtil.getDeviceId())
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if (null != callBack) {
                                    // A null exception yields the fixed failure text; otherwise
                                    // the exception's message is used as it is, even when that
                                    // message is null.
                                    callBack.onError(-1, e != null ? e.getMessage() : "请求失败");
                                }

                            }

                            @Override
                            public void onSuccess(String response) {
                                if (null != callBack) {
                                    // The body is passed on as a string, and MultiTerminalsHandler
                                    // parses it as a JSON array.
                                    callBack.onSuccess(response);
                                }

                            }
                        });
            }

            @Override
            public void onProgress(int progress, String msg) {

            }

            @Override
            public void onError(int errCode, String errMsg) {

                if (null != callBack) {
                    // Token errors reach the caller with their original code and message.
                    callBack.onError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * 发送多端指令
     */
    void sendCommand(final YYCommand command, final YYIMSimpleCallBack callBack) {

        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String app = YYIMSettings.getInstance().getAppKey();
                String user = YYIMSessionManager.getInstance().getUserId();

                // The command URL template is filled with the same three values as the list URL,
                // in the same order.
                String url = String.format(YYIMSettings.getInstance().getMultiTerminalsCommandUrl(), etp, app, user);
                // The request body is whatever fastjson object the command builds, serialized with
                // toString and posted with the JSON media type. No excludeIdentify is sent with
                // this request.
                JSONObject bodyJson = command.buildReplyContent();
                YYHttpClient.postString()
                        .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                        .content(bodyJson.toString())
                        .addHeader("Authorization", token)
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                if (null != callBack) {
                                    // Same rule as the list request: a null exception gives the
                                    // fixed text, and any error on this path carries code -1.
                                    callBack.onError(-1, e != null ? e.getMessage() : "请求失败");
                                }

                            }

                            @Override
                            public void onSuccess(String response) {
                                if (null != callBack) {
                                    // The raw response string is returned, and
                                    // MultiTerminalsHandler.sendCommand passes it to its caller
                                    // unchanged.
                                    callBack.onSuccess(response);
                                }

                            }
                        });
            }

            @Override
            public void onProgress(int progress, String msg) {

            }

            @Override
            public void onError(int errCode, String errMsg) {

                if (null != callBack) {
                    callBack.onError(errCode, errMsg);
                }
            }
        });

    }
}
