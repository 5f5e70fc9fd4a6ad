/*
 * Makes REST calls for chat media, plus a blocking call that reads the server clock. Each media
 * method first asks YYIMSessionManager for a token. Only when the token arrives does it build the
 * URL from settings and the session user, then send the request. Token failures go to the caller
 * with their own code and message. Request failures use a fixed code per method, and successful
 * responses are parsed with fastjson into YYChatGroupMedias.
 */
package com.galnovex.sns.im.core.manager.chat;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.MediaType;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.chatgroup.YYChatGroupMedias;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.util.JUMPHelper;

class ChatRestHandler extends RestHandler {

    /**
     * Lists one chat's media of the given type, paged by start and size. The result is delivered
     * later through yyimCallBack.
     */
    void getChatMedias(String id, MediaType mediaType, int start, int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        // This wrapper receives the token, so no request is sent until token retrieval succeeds.
        YYIMCallBack<String> callback = new YYIMCallBack<String>() {

            @Override
            public void onSuccess(String token) {
                String appId = YYIMSettings.getInstance().getAppKey();
                String tenancy = YYIMSettings.getInstance().getEtpKey();
                String user_id = YYIMSessionManager.getInstance().getUserId();

                String org_url = YYIMSettings.getInstance()
                        .getChatMediasUrl();
                // The template from settings must take four values in this order: tenancy, app
                // key, user id, chat id.
                String url = String.format(org_url, tenancy, appId, user_id, id);

                BaseBuilder builder = YYHttpClient.get().url(url);
                builder.addHeader("Authorization", token)
                        .addParams("fileType", mediaType.name())
                        .addParams("start", String.valueOf(start))
                        .addParams("size", String.valueOf(size));

                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            // Request failures use code 5015. The exception message is passed on,
                            // or a fixed text if that message is empty.
                            yyimCallBack.onError(5015, TextUtils.isEmpty(e.getMessage()) ? "获取媒体文件失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {

                        if (yyimCallBack != null) {
                            // The response is parsed only when someone is listening, so a null
                            // callback skips the parsing.
                            YYChatGroupMedias medias = JSON.parseObject(response, YYChatGroupMedias.class);
                            yyimCallBack.onSuccess(medias);
                        }


                    }

                }, true);
            }

            @Override
            public void onProgress(int total, String current) {

            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    // Token errors are forwarded unchanged, so the caller may see token codes as
                    // well as 5015.
                    yyimCallBack.onError(code, message);
                }
            }
        };

        // Starts the sequence. Everything above runs only from this token callback.
        YYIMSessionManager.getInstance().getToken(false, callback);
    }

    /**
     * Same flow as getChatMedias, with two differences: it uses the search URL template and adds
     * the key as the fileName parameter. Request failures use code 5016.
     */
    void searchChatMedia(String id, final MediaType mediaType, String key, int start, int size, final YYIMCallBack<YYChatGroupMedias> yyimCallBack) {
        YYIMCallBack<String> callback = new YYIMCallBack<String>() {

            @Override
            public void onSuccess(String token) {
                String appId = YYIMSettings.getInstance().getAppKey();
                String tenancy = YYIMSettings.getInstance().getEtpKey();
                String user_id = YYIMSessionManager.getInstance().getUserId();

                String org_url = YYIMSettings.getInstance().getChatMediasSearchUrl();
                // Same four-value order as the listing URL: tenancy, app key, user id, chat id.
                String url = String.format(org_url, tenancy, appId, user_id, id);

                BaseBuilder builder = YYHttpClient.get().url(url);
                builder.addHeader("Authorization", token)
                        .addParams("fileType", mediaType.name())
                        .addParams("start", String.valueOf(start))
                        .addParams("size", String.valueOf(size))
                        .addParams("fileName", key);
                builder.build().execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(5016, TextUtils.isEmpty(e.getMessage()) ? "搜索媒体文件失败" : e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Unlike the listing method, the response is parsed even when yyimCallBack
                        // is null.
                        YYChatGroupMedias medias = JSON.parseObject(response, YYChatGroupMedias.class);
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(medias);
                        }
                    }

                }, true);
            }

            @Override
            public void onProgress(int total, String current) {

            }

            @Override
            public void onError(int code, String message) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(code, message);
                }
            }
        };

        YYIMSessionManager.getInstance().getToken(false, callback);
    }

    /**
     * Blocks the calling thread for a full request, which is why ChatHandler calls it from the
     * pool. The result is the server's time as parsed from the body, with no token or auth header
     * sent.
     */
    long getServerDiffLoacalTime() {
        String org_url = YYIMSettings.getInstance().getServerTimeUrl();
        BaseBuilder builder = YYHttpClient.get().url(org_url);
        try {
            // Any exception while sending the request or reading the body falls through to -1.
            // ChatHandler treats any negative value as a failure.
            return JUMPHelper.safeParseLong(builder.build().execute().body().string());
        } catch (Exception ex) {
            // a failed request is reported as -1
        }

        return -1;
    }

}
