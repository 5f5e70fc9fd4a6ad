/*
 * Issues the REST requests behind IntelligentHandler, which lives in the same package. Each method
 * first asks YYIMSessionManager.getToken(false, ...) for an access token and builds the request
 * only inside that success callback. The endpoint comes from a YYIMSettings URL template formatted
 * with the enterprise key, the app key and the current user id, in that order, and the token is
 * sent as the Authorization header. Token failures pass the original code and message on. HTTP
 * failures are reported as code -1 with the exception message, or with a fixed fallback text when
 * there is no exception. Every callback is null-checked, so callers may pass null.
 */
package com.galnovex.sns.im.core.manager.intelligent;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.builder.PutStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 智能分析REST请求处理类
 */
public class IntelligentRestHandler extends RestHandler {

    private static final String TAG = IntelligentRestHandler.class.getSimpleName();

    /**
     * 终止智能对话上下文
     * @param tenantId
     * @param appCode
     * @param callBack
     */
    void finishIntelligentTask(final String tenantId, final String appCode, final YYIMSimpleCallBack callBack) {
        // No request is sent when the token cannot be obtained; the token error goes to the caller
        // instead.
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String accessToken) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                // The template must hold at least three placeholders for etpKey, appKey and
                // userid. String.format throws if it has more placeholders than arguments and
                // ignores any extra arguments.
                String url = String.format(YYIMSettings.getInstance().getIntelligentFinishUrl(), etpKey, appKey, userid);

                // appcode and tenantId are appended only when appCode is non-empty, so a tenantId
                // given alone is never sent.
                if (!TextUtils.isEmpty(appCode)) {
                    Map<String, String> params = new HashMap<>();
                    params.put("appcode", appCode);
                    params.put("tenantId", tenantId);
                    url = UrlUtils.plusExtendUrlParam(url, params);
                }
                YYHttpClient.delete().addHeader("Authorization", accessToken).url(url).build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (null != callBack) {
                            // The raw response string is passed to the caller unchanged.
                            callBack.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (null != callBack) {
                            // -1 marks a transport-level failure, as distinct from the token error
                            // codes passed on below.
                            callBack.onError(-1, (null != e ? e.getMessage() : "终止上下文失败"));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                if (null != callBack) {
                    callBack.onError(errorcode, errormsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }

    /**
     * 启用/禁用 智能分析功能
     * @param intelligentable
     * true：启用，false：禁用
     * @param callBack
     */
    void setIntelligentAble(boolean intelligentable, final YYIMSimpleCallBack callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String accessToken) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getIntelligentAbleUrl(), etpKey, appKey, userid);
                Map<String, String> params = new HashMap<>();
                // Precedence makes the false branch "1" + "", which is just "1", so disabled sends
                // "0" and enabled sends "1".
                params.put("intelligentable", !intelligentable ? "0" : "1" + "");
                // The PUT body is always the empty JSON object "{}"; the flag travels only in the
                // query string.
                JSONObject content = new JSONObject();
                YYHttpClient.putString().mediaType(PutStringBuilder.JSON_MEDIA_TYPE).content(content.toString()).addHeader("Authorization", accessToken).url(UrlUtils.plusExtendUrlParam(url, params)).build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (null != callBack) {
                            // The response body is discarded, and the caller gets null.
                            callBack.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (null != callBack) {
                            callBack.onError(-1, (null != e ? e.getMessage() : "开启智能分析功能失败"));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                if (null != callBack) {
                    callBack.onError(errorcode, errormsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }

    /**
     * 加载智能关键字
     * @param callBack
     */
    void loadIntelligentWords(final YYIMSimpleCallBack callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String accessToken) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getIntelligentWordsUrl(), etpKey, appKey, userid);

                // The parameter map is empty, so the URL goes out without extra query parameters.
                Map<String, String> params = new HashMap<>();
                YYHttpClient.get().addHeader("Authorization", accessToken).url(UrlUtils.plusExtendUrlParam(url, params)).build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (null != callBack) {
                            // The whole response string goes to the caller; IntelligentHandler
                            // parses it as JSON with "words" and "timestamp" fields.
                            callBack.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (null != callBack) {
                            callBack.onError(-1, (null != e ? e.getMessage() : "获取热词列表失败"));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                if (null != callBack) {
                    callBack.onError(errorcode, errormsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }

    /**
     * 开启某单聊会话窗口的智能分析功能
     * @param jid
     * @param callBack
     */
    void openIntelligentItemAble(String jid, final YYIMSimpleCallBack callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String accessToken) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                // Opening and closing a window use the same ItemAble template: opening POSTs a
                // JSON body here, and closing sends DELETE with a request parameter.
                String url = String.format(YYIMSettings.getInstance().getIntelligentItemAbleUrl(), etpKey, appKey, userid);
                JSONObject content = new JSONObject();
                try {
                    // The peer id is converted through JUMPHelper.getFullId before it is sent as
                    // "bareJID".
                    content.put("bareJID", JUMPHelper.getFullId(jid));
                } catch (JSONException e) {
                }

                YYHttpClient.postString().mediaType(PostStringBuilder.JSON_MEDIA_TYPE).content(content.toString()).url(url).addHeader("Authorization", accessToken)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (null != callBack) {
                            callBack.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (null != callBack) {
                            callBack.onError(-1, (null != e ? e.getMessage() : "请求失败"));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                if (null != callBack) {
                    callBack.onError(errorcode, errormsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

        });
    }

    /**
     * 关闭某单聊会话窗口的智能分析功能
     * @param jid
     * @param callBack
     */
    void cancelIntelligentItemAble(String jid, final YYIMSimpleCallBack callBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMCallBack<String>() {
            @Override
            public void onSuccess(String accessToken) {
                String etpKey = YYIMSettings.getInstance().getEtpKey();
                String appKey = YYIMSettings.getInstance().getAppKey();
                String userid = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getIntelligentItemAbleUrl(), etpKey, appKey, userid);
                // Here "bareJID" goes as a request parameter on the DELETE rather than in a JSON
                // body.
                YYHttpClient.delete().addParams("bareJID", JUMPHelper.getFullId(jid)).addHeader("Authorization", accessToken).url(url).build().execute(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (null != callBack) {
                            callBack.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(Request request, Throwable e) {
                        if (null != callBack) {
                            callBack.onError(-1, (null != e ? e.getMessage() : "请求失败"));
                        }
                    }
                });
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                if (null != callBack) {
                    callBack.onError(errorcode, errormsg);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }
}
