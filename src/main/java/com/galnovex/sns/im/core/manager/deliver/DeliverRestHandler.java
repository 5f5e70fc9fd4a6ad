/*
 * Wraps per-user messaging preferences in calls to the IM server's REST API: the current user's
 * profile, per-conversation mute and pinning, the group-assistant folder, push and silence
 * switches, custom profile values and a do-not-disturb window. Each method follows the same path:
 * it asks YYIMSessionManager for a token, builds the URL from a YYIMSettings template filled with
 * the enterprise key, app key and a user id or property key, sends the request, and reports to the
 * caller's YYIMCallBack. A failure to get a token reaches the caller with its code and description
 * unchanged. Only the push and silence calls also write the result back into YYIMSettings, and
 * only after the server accepts it.
 */
package com.galnovex.sns.im.core.manager.deliver;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.RestHandler;
import com.galnovex.sns.im.entity.user.YYUserProfile;
import com.galnovex.sns.im.http.Request;
import com.galnovex.sns.im.http.YYHttpClient;
import com.galnovex.sns.im.http.utils.builder.BaseBuilder;
import com.galnovex.sns.im.http.utils.builder.DeleteBuilder;
import com.galnovex.sns.im.http.utils.builder.PostStringBuilder;
import com.galnovex.sns.im.http.utils.callback.StringCallback;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.message.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Package-private methods are for callers inside this package; closeNoInterrption and
 * setNoInterruptionTime are public. No instance state is kept, so each call reads the current
 * token, keys and user id at the moment it runs.
 */
public class DeliverRestHandler extends RestHandler {
    /**
     * Log tag for the debug lines written when a request fails.
     */
    public final static String TAG = DeliverRestHandler.class.getSimpleName();

    /**
     * 请求本人的用户Profile
     */
    void getUserProfile(final YYIMCallBack<YYUserProfile> callBack) {

        // The request cannot be built until a token is available, so all of the work is done in
        // the token callback below.
        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        // On token failure the HTTP request is never sent and onError forwards the session
        // manager's code and description. Progress reports from the token fetch are ignored.
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                // Local names differ between methods, but every URL template here is filled with
                // the enterprise key first, the app key second and the user id or property key
                // third. Here es holds the enterprise key and etp the app key.
                String etp = YYIMSettings.getInstance().getAppKey();
                String es = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // For example, a template with three %s slots, enterprise key "E", app key "A" and
                // user "u1" yields a path that carries E, A and u1 in that order.
                String url = String.format(YYIMSettings.getInstance().getUserProfileUrl(), es, etp, userId);
                BaseBuilder builder = YYHttpClient.get().url(url);
                builder.addParams("token", token);
                // Transport failures are reported with code 9008. The error message is used when
                // it has text; otherwise a fixed "failed to get user profile" text is sent.
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "getUserProfile", e);
                        if (callBack != null) {
                            callBack.onError(9008, TextUtils.isEmpty(e.getMessage()) ?"获取用户profile失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if(callBack != null){
                            // The raw response body is mapped onto YYUserProfile with fastjson, so
                            // field names in the JSON must match that class.
                            callBack.onSuccess(JSON.parseObject(response, YYUserProfile.class));
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }
    /**
     * 设置用户是否消息免打扰
     */
    void setUserMessageMute(final String id, final String contentType, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                String es = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // This URL template is shared with cancelUserMessageMute; setting uses POST with a
                // JSON body and cancelling uses DELETE with query parameters.
                String url = String.format(YYIMSettings.getInstance().getSetUserMessageMuteUrl(), etp, es, userId);
                PostStringBuilder builder = YYHttpClient.postString();
                JSONObject receiverJson = new JSONObject();
                try {
                    // contentType must not be null, since equals is called on it. "groupchat",
                    // "pubaccountchat" and "chat" ids are passed through the matching JUMPHelper
                    // converter; any other type sends the id unchanged as bareJID.
                    if (contentType.equals("groupchat")) {
                        receiverJson.put("bareJID", JUMPHelper.processChatGroupId(id));
                    } else if (contentType.equals("pubaccountchat")) {
                        receiverJson.put("bareJID", JUMPHelper.processPubAccountId(id));
                    } else if (contentType.equals("chat")) {
                        receiverJson.put("bareJID", JUMPHelper.processUserId(id));
                    } else {
                        receiverJson.put("bareJID", id);
                    }
                } catch (JSONException e) {}
                // The body is a single-field JSON object such as {"bareJID": "<converted id>"};
                // the token goes as a separate "token" parameter, not in the body.
                String content = receiverJson.toString();
                builder.content(content).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessageMute", e);
                        if (callBack != null) {
                            // Mute failures use code 9009, the same code as cancelUserMessageMute.
                            callBack.onError(9009, TextUtils.isEmpty(e.getMessage()) ?"设置用户消息静音失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            // Success carries no data, so the response body is discarded and null
                            // is passed on.
                            callBack.onSuccess(null);
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }




    /**
     * 设置群消息放入收进群小助手
     */
    void setGroupMessageInAssistant(final String id, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                String es = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // Same key order as the other calls; the template is shared with
                // cancelGroupMessageInAssistant.
                String url = String.format(YYIMSettings.getInstance().getGroupAssistantUrl(), etp, es, userId);
                PostStringBuilder builder = YYHttpClient.postString();
                JSONObject receiverJson = new JSONObject();
                try {
                    // There is no contentType here: the id is always converted as a chat group id.
                    receiverJson.put("bareJID", JUMPHelper.processChatGroupId(id));
                } catch (JSONException e) {}
                String content = receiverJson.toString();
                builder.content(content).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessageInAssistant", e);
                        if (callBack != null) {
                            // Assistant failures use code -1, not a numbered code.
                            callBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ?"设置收进群助手失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }


    /**
     * 取消设置用户是否消息免打扰
     */
    void cancelUserMessageMute(final String id, final String contentType, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                String es = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // Reuses the mute template, so set and cancel hit the same path and differ only in
                // HTTP method.
                String url = String.format(YYIMSettings.getInstance().getSetUserMessageMuteUrl(), etp, es, userId);
                DeleteBuilder builder = YYHttpClient.delete();
                // With DELETE, the bareJID and token are carried in the URL query rather than in a
                // body. The type-to-converter mapping matches setUserMessageMute, so both sides of
                // a toggle address the same conversation.
                Map<String, String> params = new HashMap<String, String>();
                if (contentType.equals("groupchat")) {
                    params.put("bareJID", JUMPHelper.processChatGroupId(id));
                } else if (contentType.equals("pubaccountchat")) {
                    params.put("bareJID", JUMPHelper.processPubAccountId(id));
                } else if (contentType.equals("chat")) {
                    params.put("bareJID", JUMPHelper.processUserId(id));
                } else {
                    params.put("bareJID", id);
                }
                // The token is added as an ordinary query parameter next to bareJID.
                params.put("token", token);
                // plusExtendUrlParam appends the map entries to the templated URL; the builder is
                // given only this final URL.
                builder.url(UrlUtils.plusExtendUrlParam(url, params));
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setUserMessageMute", e);
                        if (callBack != null) {
                            // Cancel failures reuse code 9009 and the text used for setting mute.
                            callBack.onError(9009, TextUtils.isEmpty(e.getMessage()) ?"设置用户消息静音失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }

    /**
     * 取消设置群消息放入收进群小助手
     */
    void cancelGroupMessageInAssistant(final String id, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                String es = YYIMSettings.getInstance().getAppKey();
                String etp = YYIMSettings.getInstance().getEtpKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                String url = String.format(YYIMSettings.getInstance().getGroupAssistantUrl(), etp, es, userId);
                DeleteBuilder builder = YYHttpClient.delete();
                Map<String, String> params = new HashMap<String, String>();
                // As in setGroupMessageInAssistant, the id is always converted as a chat group id,
                // so both calls name the same group.
                params.put("bareJID", JUMPHelper.processChatGroupId(id));
                params.put("token", token);
                builder.url(UrlUtils.plusExtendUrlParam(url, params));
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "cancelGroupMessageInAssistant", e);
                        if (callBack != null) {
                            // Failures use code -1 with their own fallback text.
                            callBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ?"取消群消息放进群助手失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (callBack != null) {
                            callBack.onSuccess(null);
                        }
                    }
                }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }


    /**
     * 设置用户会话置顶
     */
    void setUserMessagePush(final String id, final String contentType, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                 String etp = YYIMSettings.getInstance().getEtpKey();
                 String es = YYIMSettings.getInstance().getAppKey();
                 String userId = YYIMSessionManager.getInstance().getUserId();
                 // The pin template is shared with cancelUserMessagePush, which sends DELETE to
                 // the same path.
                 String url = String.format(YYIMSettings.getInstance().getSetUserMessagePushUrl(), etp, es, userId);
                 PostStringBuilder builder = YYHttpClient.postString();
                 JSONObject receiverJson = new JSONObject();
                 try {
                     // Same contentType mapping as setUserMessageMute; an unknown type sends the
                     // raw id.
                     if (contentType.equals("groupchat")) {
                         receiverJson.put("bareJID", JUMPHelper.processChatGroupId(id));
                     } else if (contentType.equals("pubaccountchat")) {
                         receiverJson.put("bareJID", JUMPHelper.processPubAccountId(id));
                     } else if (contentType.equals("chat")) {
                         receiverJson.put("bareJID", JUMPHelper.processUserId(id));
                     } else {
                         receiverJson.put("bareJID", id);
                     }
                 } catch (JSONException e) {}
                 String content = receiverJson.toString();
                 builder.content(content).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token);
                builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Request request, Throwable e) {
                         YYIMLogger.d(TAG, "setUserMessagePush", e);
                         if (callBack != null) {
                             // Pin failures use code 9010, shared with cancelUserMessagePush.
                             callBack.onError(9010, TextUtils.isEmpty(e.getMessage()) ?"设置用户消息置顶失败":e.getMessage());
                         }
                     }

                     @Override
                     public void onSuccess(String response) {
                         if (callBack != null) {
                             callBack.onSuccess(null);
                         }
                     }
                 }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }

    /**
     * 取消用户会话消息置顶
     */
    void cancelUserMessagePush(final String id, final String contentType, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                 String etp = YYIMSettings.getInstance().getEtpKey();
                 String es = YYIMSettings.getInstance().getAppKey();
                 String userId = YYIMSessionManager.getInstance().getUserId();
                 // Enterprise key, app key and user id fill the pin template in the same order as
                 // in setUserMessagePush.
                 String url = String.format(YYIMSettings.getInstance().getSetUserMessagePushUrl(), etp,es, userId);
                 DeleteBuilder builder = YYHttpClient.delete();
                 Map<String, String> params = new HashMap<String, String>();
                 if (contentType.equals("groupchat")) {
                     params.put("bareJID", JUMPHelper.processChatGroupId(id));
                 } else if (contentType.equals("pubaccountchat")) {
                     params.put("bareJID", JUMPHelper.processPubAccountId(id));
                 } else if (contentType.equals("chat")) {
                     params.put("bareJID", JUMPHelper.processUserId(id));
                 } else {
                     params.put("bareJID", id);
                 }
                 params.put("token", token);
                 // bareJID and token travel in the query string, as in the other DELETE calls.
                 builder.url(UrlUtils.plusExtendUrlParam(url, params));
                builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Request request, Throwable e) {
                         YYIMLogger.d(TAG, "setUserMessagePush", e);
                         if (callBack != null) {
                             // Unpin failures report code 9010 and the same fallback text as
                             // pinning.
                             callBack.onError(9010, TextUtils.isEmpty(e.getMessage()) ?"设置用户消息置顶失败":e.getMessage());
                         }
                     }

                     @Override
                     public void onSuccess(String response) {
                         if (callBack != null) {
                             callBack.onSuccess(null);
                         }
                     }
                 }, true);
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }

    /**
     * 设置消息不推送
     */
    void setNoPushStatus(final boolean isNoPush, final YYIMCallBack<String> callBack) {
        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                 String etp = YYIMSettings.getInstance().getEtpKey();
                 String es = YYIMSettings.getInstance().getAppKey();
                 String userId = YYIMSessionManager.getInstance().getUserId();
                 // The no-push setting is account-wide, so the request body has no conversation
                 // id.
                 String url = String.format(YYIMSettings.getInstance().getNoPushStatusUrl(), etp,es, userId);
                 BaseBuilder builder = YYHttpClient.put().url(url);
                 // The flag is sent as a number string: isNoPush true gives noPushStatus=1, false
                 // gives 0. The token goes as a parameter beside it.
                 builder.addParams("token", token).addParams("noPushStatus", String.valueOf(isNoPush ? 1 : 0));
                 // This execute call and the later ones pass no second argument, unlike the mute,
                 // assistant and pin calls above.
                 builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Request request, Throwable e) {
                         YYIMLogger.d(TAG, "setNoPushStatus", e);
                         if (callBack != null) {
                             // No-push failures report code 1018.
                             callBack.onError(1018, TextUtils.isEmpty(e.getMessage()) ?"设置消息不推送失败":e.getMessage());
                         }
                     }

                     @Override
                     public void onSuccess(String response) {
                         // The local flag is updated only after the server accepts the change, so
                         // on failure YYIMSettings keeps its old value. It is written before the
                         // caller is notified, so the callback already sees the new value.
                         YYIMSettings.getInstance().setNoPushMessage(isNoPush);
                         if (callBack != null) {
                             // Unlike the mute and pin calls, the raw response body is passed to
                             // the caller.
                             callBack.onSuccess(response);
                         }
                     }
                 });
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }

    /**
     * 沉浸模式
     */
    void setSilenceMode(final boolean isSilence, final YYIMCallBack<String> callBack){
        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                String etp = YYIMSettings.getInstance().getEtpKey();
                String es = YYIMSettings.getInstance().getAppKey();
                String userId = YYIMSessionManager.getInstance().getUserId();
                // The same URL serves both directions; the HTTP method chosen below decides
                // whether silence mode is turned on or off.
                String url = String.format(YYIMSettings.getInstance().getSilenceModeUrl(), etp,es, userId);
                BaseBuilder builder = null;
                // isSilence true sends POST to enable; false sends DELETE to disable. Neither
                // request carries a body.
                if(isSilence){
                    builder = YYHttpClient.post().url(url);
                }else{
                    builder = YYHttpClient.delete().url(url);
                }
                // Here the token is sent as the Authorization header rather than as a "token"
                // parameter.
                builder.addHeader("Authorization", token);
                builder.build().execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Throwable e) {
                        YYIMLogger.d(TAG, "setNoPushStatus", e);
                        if (callBack != null) {
                            // Failures use code -1 with a fallback text about toggling silence
                            // mode.
                            callBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ?"设置是否开启沉浸模式失败":e.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        // As with no-push, the local silence flag changes only after a successful
                        // response and before the caller is told.
                        YYIMSettings.getInstance().setSilenceMode(isSilence);
                        if (callBack != null) {
                            callBack.onSuccess(response);
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }



    /**
     * 设置用户自定义传递消息（透传）
     */
    void setUserProfile(final Map<String,String> extendedValues, final String propertyKey, final YYIMCallBack callBack) {

        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                 String es = YYIMSettings.getInstance().getEtpKey();
                 String etp = YYIMSettings.getInstance().getAppKey();
                 // The third slot holds propertyKey instead of the user id, so the property named
                 // in the path receives the values in the body. Here es is the enterprise key and
                 // etp the app key.
                 String url = String.format(YYIMSettings.getInstance().getSetUserProfileUrl(), es, etp, propertyKey);
                 // Every map entry becomes a string field of the JSON body; for example
                 // {"k1":"v1"} is posted as that object.
                 JSONObject receiverJson = new JSONObject(extendedValues);
                 PostStringBuilder builder = YYHttpClient.postString();
                 String content = receiverJson.toString();
                 builder.content(content).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token);
                builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Request request, Throwable e) {
                         if (callBack != null) {
                             // The failure always carries code -1 and a fixed text; the
                             // exception's own message is not passed on or logged.
                             callBack.onError(-1, "设置用户自定义透传信息失败");
                         }
                     }

                     @Override
                     public void onSuccess(String response) {
                         if (callBack != null) {
                             // The raw response body is passed to the caller.
                             callBack.onSuccess(response);
                         }
                     }
                 });
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }

    /**
     * 关闭勿扰时间
     */
    public void closeNoInterrption(final YYIMCallBack<String> callBack) {
        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                 String userId = YYIMSessionManager.getInstance().getUserId();
                 String etp = YYIMSettings.getInstance().getEtpKey();
                 String es = YYIMSettings.getInstance().getAppKey();
                 // Shares its template with setNoInterruptionTime: PUT to this URL closes the
                 // window, while POST with times sets it.
                 String url = String.format(YYIMSettings.getInstance().getSetNoInterrptionUrl(), etp, es, userId);
                 // Only the token is sent; the request has no body, so nothing names the window
                 // being closed.
                 BaseBuilder builder = YYHttpClient.put().url(url).addParams("token", token);
                 builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Request request, Throwable e) {
                         if(callBack != null) {
                             // Close failures use code -1, with the exception message preferred
                             // over the fallback text.
                             callBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "关闭勿扰模式失败" : e.getMessage());
                         }
                     }

                     @Override
                     public void onSuccess(String response) {
                         if (callBack != null) {
                             callBack.onSuccess(response);
                         }
                     }
                 });
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
   }

    /**
     * 设置勿扰时间
     */
    public void setNoInterruptionTime(final int startH, final int startM, final int endH, final int endM ,final YYIMCallBack<String> callBack) {
        YYIMSessionManager yyimSessionManager = YYIMSessionManager.getInstance();
        yyimSessionManager.getToken(false, new YYIMCallBack<String>(){
            @Override
            public void onSuccess(String token) {
                 String userId = YYIMSessionManager.getInstance().getUserId();
                 String etp = YYIMSettings.getInstance().getEtpKey();
                 String es = YYIMSettings.getInstance().getAppKey();
                 // The enterprise key, app key and user id fill the do-not-disturb template in the
                 // same order as closeNoInterrption.
                 String url = String.format(YYIMSettings.getInstance().getSetNoInterrptionUrl(), etp, es, userId);
                 JSONObject receiverJson = new JSONObject();
                 try {
                     // The four values are sent as given, with no range check here. For example
                     // 22, 30, 7, 0 gives
                     // {"beginTimeHour":22,"beginTimeMinute":30,"endTimeHour":7,"endTimeMinute":0},
                     // a window that runs past midnight.
                     receiverJson.put("beginTimeHour", startH);
                     receiverJson.put("beginTimeMinute", startM);
                     receiverJson.put("endTimeHour", endH);
                     receiverJson.put("endTimeMinute", endM);
                 } catch (JSONException e) {}
                 PostStringBuilder builder = YYHttpClient.postString();
                 String content = receiverJson.toString();
                 // The JSON body holds the times and the token is a separate parameter, matching
                 // the other POST calls.
                 builder.content(content).mediaType(PostStringBuilder.JSON_MEDIA_TYPE).url(url).addParams("token", token);
                 builder.build().execute(new StringCallback() {
                     @Override
                     public void onError(Request request, Throwable e) {
                         if(callBack != null) {
                             // Failures use code -1; on success the raw response is passed on and
                             // no local setting is changed.
                             callBack.onError(-1, TextUtils.isEmpty(e.getMessage()) ? "设置勿扰时间失败" : e.getMessage());
                         }
                     }

                     @Override
                     public void onSuccess(String response) {
                         if (callBack != null) {
                             callBack.onSuccess(response);
                         }
                     }
                 });
            }

            @Override
            public void onProgress(int progress, String status) {}

            @Override
            public void onError(int code, String description) {
                if(callBack != null){
                    callBack.onError(code, description);
                }
            }
        });
    }



}
