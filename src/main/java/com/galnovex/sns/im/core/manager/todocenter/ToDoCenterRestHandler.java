/*
 * Sends the to-do center HTTP requests through YYHttpClient, using endpoints taken from
 * YYIMSettings. Four methods first obtain the session token from
 * YYIMSessionManager.getToken(false, ...), then send it with the current userId. signOneReaded and
 * getTodoIncrementalDataNew instead take a caller-supplied accessToken and format their
 * identifiers into the URL. Response bodies are parsed with fastjson into the to-do entity types.
 * Transport failures are logged under TAG and reported as code -1 with a message from
 * JUMPHelper.getExceptionMsg. Token failures are passed on with their own code and message. Every
 * callback is null-checked, so a null callback turns a request into fire-and-forget.
 */
package com.galnovex.sns.im.core.manager.todocenter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.todocenter.YYToDoList;
import com.galnovex.sns.im.entity.todocenter.YYTodoHistory;
import com.galnovex.sns.im.entity.todocenter.YYTodoReadedResult;
import com.galnovex.sns.im.entity.todocenter.YYTodoType;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class ToDoCenterRestHandler extends RestHandler {
    /**
     * Log tag used by every transport-failure log in this class.
     */
    public static final String TAG = ToDoCenterRestHandler.class
            .getSimpleName();

    /**
     * 同步增量的代办数据
     *
     * @param startTs
     * @param yyimCallBack
     */
    void getTodoIncrementalData(final long startTs, final YYIMCallBack<YYToDoList> yyimCallBack) {
        // The request is built only after a token is obtained. If getToken fails, no HTTP call is
        // made and the failure goes straight to yyimCallBack.
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                // The URL is read when the token arrives, not when this method is called.
                String url = YYIMSettings.getInstance().getTodoIncrementalDataUrl();

                YYHttpClient.get()
                        .url(url)
                        .addParams("token", token)
                        .addParams("startTs", String.valueOf(startTs))
                        .addParams("userId", YYIMSessionManager.getInstance().getUserId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                    YYIMLogger.d(TAG, e);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取待办中心增量数据失败"));
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (yyimCallBack != null) {
                                    // The whole response body is parsed directly as YYToDoList,
                                    // including its flag and message fields.
                                    yyimCallBack.onSuccess(JSON.parseObject(response, YYToDoList.class));
                                }
                            }
                        }, true);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errCode, msg);
                }
            }
        });
    }

    void getTodoHistoryData(final long beforeTs, final int pageSize, final int todoState, final YYIMCallBack<YYTodoHistory> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                // The URL is read when the token arrives, not when this method is called.
                String url = YYIMSettings.getInstance().getTodoHistoryDataUrl();
                YYHttpClient.get()
                        .url(url)
                        .addParams("token", token)
                        .addParams("beforeTs", String.valueOf(beforeTs))
                        .addParams("todoState", String.valueOf(todoState))
                        .addParams("pageSize", String.valueOf(pageSize))
                        .addParams("userId", YYIMSessionManager.getInstance().getUserId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                YYIMLogger.d(TAG, e);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取待办中心历史数据失败"));
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (yyimCallBack != null) {
                                    // The response body is parsed directly as YYTodoHistory.
                                    yyimCallBack.onSuccess(JSON.parseObject(response, YYTodoHistory.class));
                                }
                            }
                        }, true);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errCode, msg);
                }
            }
        });
    }


    /**
     * Needs no arguments beyond the session: only token and userId are sent.
     */
    void getTodoType(final YYIMCallBack<YYTodoType> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String url = YYIMSettings.getInstance().getTodoTypeUrl();
                YYHttpClient.get()
                        .url(url)
                        .addParams("token", token)
                        .addParams("userId", YYIMSessionManager.getInstance().getUserId())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                    YYIMLogger.d(TAG, e);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取待办中心标签数据失败"));
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(JSON.parseObject(response, YYTodoType.class));
                                }

                            }
                        }, true);
            }

            @Override
            public void onError(int errCode, String msg) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * 发送已读
     *
     * @param latestReadTs
     * @param yyimCallBack
     */
    void sendTodoReaded(final long latestReadTs, final YYIMCallBack<YYTodoReadedResult> yyimCallBack) {
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(String token) {
                String url = YYIMSettings.getInstance().getTodoReadedUrl();
                // The timestamp goes in a JSON body as a string, so 123 is sent as
                // {"latestReadTs":"123"}. token and userId are appended to the URL query instead
                // of the body.
                JSONObject requestParam = new JSONObject();
                requestParam.put("latestReadTs", String.valueOf(latestReadTs));
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("userId", YYIMSessionManager.getInstance().getUserId());
                // Unlike the GET methods, this sends a POST with a JSON string body and the JSON
                // media type.
                YYHttpClient.postString()
                        .content(requestParam.toJSONString())
                        .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                        .url(UrlUtils.plusExtendUrlParam(url, params))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                    YYIMLogger.d(TAG, e);
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "发送待办已读失败"));
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(JSON.parseObject(response, YYTodoReadedResult.class));
                                }
                            }
                        }, true);

            }

            @Override
            public void onError(int errCode, String msg) {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(errCode, msg);
                }
            }
        });
    }

    /**
     * 签收一个已读
     *
     * @param qzId
     * @param appId
     * @param userId
     * @param businessKey
     * @param signToken
     * @param yyimCallBack
     */
    void signOneReaded(String qzId, String appId, String userId, String businessKey, String signToken, final YYIMCallBack<String> yyimCallBack) {
        // The template is filled in the order qzId, appId, userId, businessKey. Per String.format,
        // a template with more placeholders than these four throws MissingFormatArgumentException,
        // and unused arguments are ignored.
        String url = String.format(YYIMSettings.getInstance().signOneReadedUrl(), qzId, appId, userId, businessKey);
        BaseBuilder builder = YYHttpClient
                .put()
                .url(url);
        // Authenticates with the caller's signToken as accessToken; no session token is fetched
        // for this PUT.
        builder.addParams("accessToken", signToken);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Throwable e) {
                YYIMLogger.d(TAG, e);
                if (yyimCallBack != null) {
                    yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "发送待办已读失败"));
                }
            }

            @Override
            public void onSuccess(String response) {
                if (yyimCallBack != null) {
                    // The body is parsed by fastjson as a String rather than passed through raw.
                    yyimCallBack.onSuccess(JSON.parseObject(response, String.class));
                }
            }
        }, true);
    }

    /**
     * rest api 增量同步待办数据
     *
     * @param app
     * @param startTs
     * @param signToken
     * @param yyimCallBack
     */
    void getTodoIncrementalDataNew(String app, final long startTs, final String signToken, final YYIMCallBack<YYToDoList> yyimCallBack) {
        // The URL is built from app and startTs, and only accessToken is added as a parameter; no
        // session token or userId is sent.
        String url = String.format(YYIMSettings.getInstance().getTodoIncrementalDataUrlNew(), app, startTs);
        YYHttpClient
                .get()
                .url(url)
                .addParams("accessToken", signToken)
                .build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, e);
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(-1, JUMPHelper.getExceptionMsg(e, "获取待办中心增量数据失败"));
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if(yyimCallBack!=null){
                            // This endpoint's body holds only the result part. It is wrapped in a
                            // YYToDoList with flag 0 and an empty msg, so callers receive the same
                            // shape as from getTodoIncrementalData.
                            YYToDoList.ResultBean resultBean=JSON.parseObject(response,YYToDoList.ResultBean.class);
                            YYToDoList yyToDoList=new YYToDoList();
                            yyToDoList.setFlag(0);
                            yyToDoList.setMsg("");
                            yyToDoList.setResult(resultBean);
                            yyimCallBack.onSuccess(yyToDoList);
                        }
                    }
                },true);
    }

}
