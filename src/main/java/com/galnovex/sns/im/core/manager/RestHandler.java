package com.galnovex.sns.im.core.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.util.ThreadPoolManager;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * A handler of the IM's REST calls; their work runs on one shared pool.
 */
public abstract class RestHandler {

    private static ExecutorService pool;

    public ExecutorService getPool() {
        synchronized (RestHandler.class) {
            if (pool == null) {
                pool = ThreadPoolManager.newThreadPool(RestHandler.class.getSimpleName(), 2, 4);
            }
            return pool;
        }
    }

    /** The IM REST address of a path under the user: base/etp/app/user/path. */
    protected String userUrl(String path) {
        YYIMSettings settings = YYIMSettings.getInstance();
        return settings.getImRestServer() + "/" + settings.getEtpKey() + "/" + settings.getAppKey() + "/"
                + YYIMSessionManager.getInstance().getUserId() + path;
    }

    /** The answer as an error: a JSON object whose error_code is not 0, else null. */
    private static JSONObject errorOf(String response) {
        if (response == null || !response.trim().startsWith("{")) {
            return null;
        }
        JSONObject o = JSON.parseObject(response);
        return o.getIntValue("error_code") != 0 ? o : null;
    }

    /**
     * Runs a call with the IM token as Authorization: GET/DELETE with the parameters in the
     * query, POST/PUT with the JSON body when one is given, else a form. The answer is parsed
     * into the type (String gives the text as it came); an error answer goes to onError.
     */
    protected <T> void call(final String method, final String url, final Map<String, String> params, final String jsonBody,
                            final Class<T> type, final YYIMCallBack<T> callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                BaseBuilder builder = new BaseBuilder(method).url(url).addHeader("Authorization", token);
                if (params != null) {
                    builder.params(params);
                }
                if (jsonBody != null) {
                    builder.content(jsonBody).mediaType(PostStringBuilder.JSON_MEDIA_TYPE);
                }
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        if (callBack != null) {
                            callBack.onError(request != null ? request.getCode() : -1, e.getMessage());
                        }
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(String response) {
                        if (callBack == null) {
                            return;
                        }
                        try {
                            JSONObject error = errorOf(response);
                            if (error != null) {
                                callBack.onError(error.getIntValue("error_code"), error.getString("error_description"));
                            } else if (type == null || type == String.class || type == Object.class) {
                                callBack.onSuccess((T) response);
                            } else {
                                callBack.onSuccess(JSON.parseObject(response, type));
                            }
                        } catch (Exception e) {
                            callBack.onError(-1, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(int errno, String errMsg) {
                if (callBack != null) {
                    callBack.onError(errno, errMsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
