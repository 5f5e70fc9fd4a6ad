/*
 * Singleton client for the reminder settings service, with one call to save a setting and one to
 * fetch all settings through SignAsync. Each response is parsed on the common thread pool. On a
 * code of 0 the returned settings are written to SignPreferences before the caller is told.
 * Callbacks are posted to the main handler with 1 for success and 5 for failure.
 */
package com.selrivo.youpu.app.diworkchecking;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.app.diworkchecking.http.SignAsync;
import com.selrivo.youpu.vo.SignRemindBean;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRemindApi {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static SignRemindApi instance;

    private SignRemindApi() {
    }

    public static SignRemindApi getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (SignRemindApi.class) {
                if (instance == null) {
                    instance = new SignRemindApi();
                }
            }
        }
        return instance;
    }

    /**
     * All parameters are sent as strings, and time goes out unchanged, so its format is whatever
     * the caller passes. On success, the bean returned by the server, not the arguments, is what
     * gets stored and handed back.
     */
    public void setRemindConfig(final int type, final int noticeSwitch, final String time, final ResultCallback<SignRemindBean> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("noticeSwitch", String.valueOf(noticeSwitch));
        params.put("time", time);

        SignAsync.createAndExecute("POST",
                SignAsync.RequestInterface.NOTICE_CONFIG,
                          SignAsync.RequestMethod.SET_DIWORK_SIGN_REMIND_TIME,
                null, params, new SignAsync.SignResultListener() {

                    @Override
                    public void onSignResult(SignAsync.RequestMethod method, final String result) {
                        // Parsing and the preference write run on the thread pool rather than on
                        // the thread that delivered the response.
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                JSONObject rootObject;
                                try {
                                    rootObject = new JSONObject(result);
                                    // A missing or non-numeric code falls back to 1 and is treated
                                    // as failure; only 0 counts as success.
                                    if (rootObject.optInt("code", 1) == 0) {
                                        final SignRemindBean signRemindBean = GsonUtils.toObject(rootObject.optString("data"), SignRemindBean.class);

                                        // Stored under the type given by the caller rather than
                                        // the type inside the returned bean.
                                        SignPreferences.saveRemindConfig(type, signRemindBean);

                                        if (callback != null) {
                                            // The bean is saved before the callback is queued, and
                                            // posting to the main handler runs the callback on the
                                            // main thread.
                                            ESNBaseApplication.getMainHandler().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    callback.onResult(1, signRemindBean);
                                                }
                                            });
                                        }
                                    } else {
                                        if (callback != null) {
                                            ESNBaseApplication.getMainHandler().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    callback.onResult(5, null);
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed body is only logged here, and the callback is
                                    // not called.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * A GET with no parameters. Each returned setting overwrites the stored one for its type, and
     * types absent from the list keep their stored value.
     */
    public void fetchRemindConfigs(final ResultCallback<List<SignRemindBean>> callback) {
        SignAsync.createAndExecute("GET"
                    , SignAsync.RequestInterface.NOTICE_CONFIG, SignAsync.RequestMethod.GET_DIWORK_SIGN_REMIND_TIME,
                null , null , new SignAsync.SignResultListener() {

                    @Override
                    public void onSignResult(SignAsync.RequestMethod method, final String result) {
                        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                JSONObject rootObject;
                                try {
                                    rootObject = new JSONObject(result);
                                    if (rootObject.optInt("code", 1) == 0) {
                                        // The TypeToken carries the generic list type, so the data
                                        // is parsed as a list of SignRemindBean.
                                        final List<SignRemindBean> signRemindBeans = (List<SignRemindBean>) GsonUtils.toObject(rootObject.optString("data"),
                                                new TypeToken<List<SignRemindBean>>() {
                                                }.getType());

                                        // Null data reaches the callback as null, so the caller applies the shift defaults.
                                        if (signRemindBeans != null) {
                                            // Each bean is saved under its own type through
                                            // saveRemindConfig, where 0 means on duty and any
                                            // other type means off duty. When two beans map to the
                                            // same key, the later one wins.
                                            for (SignRemindBean bean : signRemindBeans) {
                                                SignPreferences.saveRemindConfig(bean.getType(), bean);
                                            }
                                        }
                                        if (callback != null) {
                                            ESNBaseApplication.getMainHandler().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    callback.onResult(1, signRemindBeans);
                                                }
                                            });
                                        }
                                    } else {
                                        if (callback != null) {
                                            ESNBaseApplication.getMainHandler().post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    callback.onResult(5, null);
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A malformed body is reported to the callback as failure code
                                    // 5.
                                    e.printStackTrace();
                                    if (callback != null) {
                                        ESNBaseApplication.getMainHandler().post(new Runnable() {

                                            @Override
                                            public void run() {
                                                callback.onResult(5, null);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }
                });
    }
}
