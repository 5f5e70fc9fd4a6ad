/*
 * Talks to the server about sign reminders and face-recognition status for the sign feature. The
 * two reminder calls send the token as a URL query parameter, accept a reply only when its "code"
 * is 0, cache each SignRemindBean in SignPrefs by type, and post results through the main handler,
 * with 1 for success or a converted HTTP error code. The face calls first fetch the user id and
 * tenant id, ask FaceLoginManager whether a face is registered, and then hand back an Intent for
 * either the registration guide or face detection. Several failure paths return without calling
 * the callback at all.
 */
package com.selrivo.youpu.app.checking3;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.selrivo.youpu.R;
import com.selrivo.youpu.app.checking3.helper.SignPrefs;
import com.selrivo.youpu.constant.PlatformConstants;
import com.selrivo.youpu.check.ResultUtil;
import com.selrivo.youpu.vo.SignRemindBean;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.contants.UrlConsts;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ICallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.MLog;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.YhtUserInfo;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpManager2;
import com.galnovex.netlibrary.HttpParam;
import com.lorrivo.facelogin.FaceDetectActivity;
import com.lorrivo.facelogin.FaceLoginManager;
import com.lorrivo.facelogin.callback.LoginCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到提醒相关功能
 */
public class SignRemindRepository {

    /**
     * volatile is what the double-checked locking in getInstance relies on to publish the
     * instance.
     */
    private static volatile SignRemindRepository instance;

    private SignRemindRepository() {
    }

    public static SignRemindRepository getInstance() {
        if (instance == null) {
            synchronized (SignRemindRepository.class) {
                if (instance == null) {
                    instance = new SignRemindRepository();
                }
            }
        }
        return instance;
    }

    /**
     * type picks which reminder is set; noticeSwitch and time are sent as strings.
     */
    public void setSignRemindTime(String token, final int type, final int noticeSwitch, final String time, final ResultCallback<SignRemindBean> callback) {
        // An empty token returns at once and the callback is never called.
        if (TextUtils.isEmpty(token)) return;
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("token", token);
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("noticeSwitch", String.valueOf(noticeSwitch));
        params.put("time", time);
        // The token goes in the URL query, while type, noticeSwitch and time go in the POST body
        // as a map.
        HttpParam httpParam = new HttpParam(HttpManager2.buildGetUrl(UrlConsts.URL_SET_SIGN_REMIND_TIME, reqParams),
                null, HttpParam.PostParamType.Map, null, null);
        httpParam.setParams(params);
        HttpManager.doPostAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String response, Object o) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // A missing code defaults to 1, so only an explicit 0 counts as success; any
                    // other code, or a JSONException, ends with no callback.
                    int code = jo.optInt("code", 1);
                    if (code != 0) return;
                    final SignRemindBean bean = GsonUtils.toObject(jo.optString("data"), SignRemindBean.class);
                    // Cached under the requested type rather than the bean's own type field,
                    // before the callback runs.
                    SignPrefs.saveRemindBean(type, bean);
                    if (callback != null) {
                        // The result is posted through the main handler, and 1 means success.
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(1, bean);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(final HttpException e, Object o) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Errors pass the converted HTTP error code with null data.
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches every reminder in one call and returns the whole list.
     */
    public void getSignRemindTime(String token, final ResultCallback<List<SignRemindBean>> callback) {
        if (TextUtils.isEmpty(token)) return;
        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("token", token);
        HttpParam httpParam = new HttpParam(HttpManager2.buildGetUrl(UrlConsts.URL_GET_SIGN_REMIND_TIME, reqParams), null, null);
        HttpManager.doGetAsync(httpParam, new IHttpCallback() {
            @Override
            public void onSuccess(String response, Object o) {
                try {
                    JSONObject jo = new JSONObject(response);
                    int code = jo.optInt("code", 1);
                    if (code != 0) return;
                    String data = jo.optString("data");
                    // Gson parses the data string into a list of beans through a TypeToken,
                    // because a generic list type cannot be passed as a class.
                    final List<SignRemindBean> list = (List<SignRemindBean>) GsonUtils.toObject(data, new TypeToken<List<SignRemindBean>>() {
                    }.getType());
                    // Each bean is cached under its own type, so when a type repeats in the list,
                    // the last bean wins.
                    for (SignRemindBean bean : list) {
                        SignPrefs.saveRemindBean(bean.getType(), bean);
                    }
                    if (callback != null) {
                        ESNBaseApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(1, list);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(final HttpException e, Object o) {
                if (callback != null) {
                    ESNBaseApplication.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(HttpManager.convertErrorCode(e.getErrorCode()), null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 根据人脸注册状态生成注册引导或人脸识别的Intent
     */
    public void startFaceRegister(final ICallback<Intent> callback) {
        // Status is checked under sysId "hr_cloud", the same sysId the detection Intent carries.
        queryFaceStatus("hr_cloud", new ICallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                handleStatus(result);
            }

            public void handleStatus(Integer result) {
                // 1 means a face is already registered, so verification follows; any other value,
                // including the 0 that queryFaceStatus reports for a failed query, leads to the
                // registration guide.
                if (result == 1) {
                    startFaceLogin();
                } else {
                    Intent intent = new Intent(ESNBaseApplication.getContext(), FaceRegGuideActivity.class);
                    intent.putExtra("extra_is_yhr", true);
                    // 100 and 101 are the request codes FaceResultHandler.handleActivityResult
                    // routes to registration and verification.
                    intent.putExtra("extra_request_code", 100);
                    if (callback != null) {
                        callback.onResult(intent);
                    }
                }
            }

            // Runs only for an already registered user, and repeats the user lookup to fill in the
            // detection Intent.
            private void startFaceLogin() {
                UserInfoApiManager.getYhtUserIdAndToken(false, new ResultCallback<YhtUserInfo.DataBean>() {
                    @Override
                    public void onResult(int resultCode, YhtUserInfo.DataBean data) {
                        handleUser(resultCode, data);
                    }

                    public void handleUser(int resultCode, YhtUserInfo.DataBean data) {
                        // A failed status check or null user data ends here, and the callback is
                        // never called.
                        if (ResultUtil.checkStatus(ESNBaseApplication.getContext(), resultCode, true)) {
                            if (data != null) {
                                Intent intent = new Intent(ESNBaseApplication.getContext(), FaceDetectActivity.class);
                                intent.putExtra("type", "login");
                                // The detection screen gets the same user, tenant, base URL and
                                // public key values that queryFaceStatus sends.
                                intent.putExtra("base_url", ESNUrlConstants.FACE_RECOG_BASE_URL);
                                intent.putExtra("userId", data.getYht_userid());
                                intent.putExtra("tenantId", data.getTenant_id());
                                intent.putExtra("sysId", "hr_cloud");
                                intent.putExtra("group_id", PlatformConstants.companyId);
                                intent.putExtra("user_info", PlatformConstants.userInfoPrefName);
                                intent.putExtra("pub_key", ESNUrlConstants.PUBKEY);
                                intent.putExtra("extra_request_code", 101);
                                if (callback != null) {
                                    callback.onResult(intent);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 查询用户注册人脸的状态
     */
    public void queryFaceStatus(final String sysId, final ICallback<Integer> callback) {
        UserInfoApiManager.getYhtUserIdAndToken(false, new ResultCallback<YhtUserInfo.DataBean>() {
            @Override
            public void onResult(int resultCode, YhtUserInfo.DataBean data) {
                handleUser(resultCode, data);
            }

            public void handleUser(int resultCode, YhtUserInfo.DataBean data) {
                // If the user lookup fails or returns no data, the callback never fires, so
                // startFaceRegister produces no Intent.
                if (!ResultUtil.checkStatus(ESNBaseApplication.getContext(), resultCode, true)) return;
                if (data == null) return;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("userId", data.getYht_userid());
                map.put("tenantId", data.getTenant_id());
                map.put("sysId", sysId);
                map.put("base_url", ESNUrlConstants.FACE_RECOG_BASE_URL);   //人脸识别基础环境
                map.put("pub_key", ESNUrlConstants.PUBKEY);          //人脸识别公钥
                MLog.i("face_sign", "人脸注册状态查询参数:" + map.toString());
                // The status query goes through FaceLoginManager.login with this map; its JSON
                // reply carries the registration status in data.status.
                FaceLoginManager faceLoginController = new FaceLoginManager();
                faceLoginController.login(ESNBaseApplication.getContext(), map, new LoginCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        MLog.i("face_sign", "人脸注册状态查询结果:" + json.toString());
                        // result stays 0 unless the outer status is 1 and a data object is
                        // present; for example, {status:1,data:{status:1}} gives 1, while
                        // {status:0} gives 0 plus a toast.
                        int result = 0;
                        if (json != null) {
                            int status = json.optInt("status");
                            if (status == 1) {
                                JSONObject data = json.optJSONObject("data");
                                if (data != null) {
                                    result = data.optInt("status");
                                }
                            } else {
                                ToastUtil.showShortToast(ESNBaseApplication.getContext(), R.string.app_sign_face_query_fail);
                            }
                        }
                        // The callback fires with the computed value even when the query status
                        // was not 1.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // On error only a toast appears; the callback is not called.
                        MLog.i("face_sign", "人脸注册状态查询错误:" + message);
                        ToastUtil.showShortToast(ESNBaseApplication.getContext(), R.string.app_sign_face_query_error);
                    }
                });
            }
        });

    }
}
