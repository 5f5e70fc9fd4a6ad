package com.galnovex.sns.im.manager.todo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.YYIMSimpleCallBack;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.core.manager.todocenter.ToDoCenterRestHandler;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewToDoCenterRestHandler extends RestHandler {
    // 取消待办
    void cancelTodoItem(final List<String> todoIds, final YYIMCallBack<YYTodoCancel> yyimCallBack) {
        // Everything after this point runs inside the token callback, so the request is built only
        // once a token has arrived. This method is package-private and reached through
        // NewTodoCenterHandler.
        YYIMSessionManager.getInstance().getToken(false, new YYIMSimpleCallBack<String>() {
            @Override
            public void onSuccess(final String token) {
                String url = YYIMSettings.getInstance().getTodoShortUrl() + "/todocenter/user/todo/item/status";
                JSONObject jsonObject = new JSONObject();
                // The ids go in as an array and the status as the shared cancel constant, 11. For
                // example, one id "a" gives ids ["a"] and status 11.
                jsonObject.put("ids", todoIds.toArray());
                jsonObject.put("status", NewTodoCenterHandler.TODO_STATUS_CANCEL);
                // Token and userId are appended to the URL as query parameters by
                // UrlUtils.plusExtendUrlParam; they are not put in the JSON body.
                Map<String, String> paramsL = new HashMap<String, String>();
                paramsL.put("token", token);
                paramsL.put("userId", YYIMSessionManager.getInstance().getUserId());

                YYHttpClient.postString()
                        .content(jsonObject.toJSONString())
                        .mediaType(PostStringBuilder.JSON_MEDIA_TYPE)
                        .url(UrlUtils.plusExtendUrlParam(url, paramsL))
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Request request, Throwable e) {
                                YYIMLogger.d(ToDoCenterRestHandler.TAG, e);
                                if (yyimCallBack != null) {
                                    // Transport errors always report code -1, with a message from
                                    // JUMPHelper.getExceptionMsg that falls back to the given
                                    // Chinese text.
                                    yyimCallBack.onError(-1,
                                            JUMPHelper.getExceptionMsg(e, "取消待办失败"));
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (yyimCallBack != null) {
                                    // The response is parsed only when someone is listening; the
                                    // whole response string maps onto YYTodoCancel.
                                    YYTodoCancel todoCancel = JSON.parseObject(response, YYTodoCancel.class);
                                    yyimCallBack.onSuccess(todoCancel);
                                }
                            }
                        }, true);
            }

            @Override
            public void onError(int code, String error) {
                if (yyimCallBack != null) {
                    // A token failure passes its own code and message through unchanged, and no
                    // HTTP request is made.
                    yyimCallBack.onError(code, error);
                }
            }
        });
    }
}
