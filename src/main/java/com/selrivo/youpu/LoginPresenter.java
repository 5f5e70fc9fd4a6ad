/*
 * Runs the login flow for a screen: it sends the login request, reads the server reply, saves
 * login state, and sends the user to the main screen or to a company verification or
 * create-or-join page. Request results arrive through the MAsyncTask listener methods, keyed by
 * action id, so one onPostExecute handles login, social binding, user-info and error-log replies.
 * Opening the main screen needs two flags, qzInfoLoaded and userInfoLoaded, to both be 1. Each
 * async path sets its own flag and then calls checkLoginComplete. Progress and errors go back
 * through LoginCallback, which may be null.
 */
package com.selrivo.youpu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.selrivo.youpu.app.AppDataManager;
import com.selrivo.youpu.cache2.LoginPrefs;
import com.selrivo.youpu.cache2.LoginRequests;
import com.selrivo.youpu.reg.CreateOrJoinCompanyActivity;
import com.selrivo.youpu.reg.VerifyCompanyListActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.db.FeedInfo;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.manager.DatabaseManager;
import com.galnovex.chaoke.base.esn.manager.QzAPIManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoApiManager;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.LoginInfo;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;
import com.galnovex.netlibrary.HttpException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 登录业务处理Presenter
 */
public class LoginPresenter implements MAsyncTask.NewOnTaskListener {
    
    private Context context;
    private SharedPreferences preferences;
    /**
     * Parsed from the user-info reply and passed to UserInfoManager in checkLoginComplete, so it
     * must be set before that method proceeds.
     */
    private UserData userData;
    /**
     * Handle of the running login request, kept so a new login or the company-registration timer
     * can cancel it.
     */
    private MAsyncTask loginTask;
    /**
     * Completion flags that only ever hold 0 or 1. qzInfoLoaded is set by loadQzInfo's success, or
     * directly when the login reply's qz flag is 0. userInfoLoaded is set by the user-info reply.
     * Nothing in this class sets either flag back to 0.
     */
    private int qzInfoLoaded = 0;
    private int userInfoLoaded = 0;
    /**
     * Receives loading, success and error events; may be null, and each use checks it.
     */
    private LoginCallback callback;

    
    // 用于记录需要在登录成功后绑定的第三方账号信息
    private String socialOpenId;
    private String socialNickName;
    private String socialType;
    
    /**
     * Implemented by the login screen; showLoading takes a string resource id for the message.
     */
    public interface LoginCallback {
        void showLoading(int messageId);
        void hideLoading();
        void onLoginSuccess();
        void onLoginError(Jmodel jmodel);
    }
    
    public LoginPresenter(LoginCallback callback) {
        // Uses the application context rather than the caller's, so each Intent started below sets
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
        // non-Activity context.
        this.context = ESNBaseApplication.getContext();
        this.callback = callback;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 执行登录请求
     * @param userName 用户名
     * @param password 密码
     * @param deviceId 设备ID
     */
    public void login(String userName, String password, String deviceId) {
        // Cancels any login still in flight before starting another, so loginTask always tracks
        // the newest request.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        // Marks the user logged out and clears cached login data before the request, so a failed
        // attempt leaves no earlier session marked as logged in.
        clearLoginState();
        
        // Passes this presenter as listener, so onPreExecute and onPostExecute receive the
        // request's progress and reply.
        loginTask = LoginRequests.loginWithPhoneCode(
                userName, 
                password,
                deviceId,
                this
        );
    }
    
    /**
     * 开始加载用户信息
     */
    public void loadUserInfo() {
        // The reply arrives in onPostExecute, where it is routed by action id.
        UserInfoApiManager.requestUserInfo(this);
    }
    
    /**
     * 开始加载Qz信息
     */
    public void loadQzInfo() {
        // On success the qz half of the login counts as done. On failure loading is hidden and an
        // interface error is shown, but the flag stays 0, so the main screen is not opened.
        QzAPIManager.getInstance().getQzInfoWithSwitch(new IHttpCallback() {
            @Override
            public void onSuccess(String s, Object o) {
                qzInfoLoaded = 1;
                checkLoginComplete();
            }

            @Override
            public void onError(HttpException t, Object o) {
                if (callback != null) {
                    callback.hideLoading();
                }
                ToastUtil.showToast(context, context.getString(R.string.interface_error));
            }
        });
    }

    /**
     * Called after each half of the login finishes, and opens the main screen only once both are
     * done. Because the flags are 0 or 1, the bitwise AND is positive only when both are 1: 1 & 0
     * = 0 waits, 1 & 1 = 1 proceeds. With a null callback nothing happens here.
     */
    private void checkLoginComplete() {
        if ((qzInfoLoaded & userInfoLoaded) > 0) {
            if (callback != null) {
                UserInfoManager.getInstance().updateLoginTime();
                UserInfoManager.getInstance().updateLoginInfo();
                UserInfoManager.getInstance().setUserInfo(userData);
                callback.hideLoading();
                startMainActivity();
            }
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(context, MainActivity.class);
        // Needed because context is the application context, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (callback != null) {
            // Fires after startActivity has been called for the main screen.
            callback.onLoginSuccess();
        }
    }
    
    /**
     * 设置需要在登录成功后绑定的第三方账号信息
     */
    public void setSocialInfo(String openId, String socialType, String nickName) {
        // Kept until the next successful login reply; binding runs there only if all three values
        // are non-empty.
        this.socialOpenId = openId;
        this.socialType = socialType;
        this.socialNickName = nickName;
    }
    
    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface actionID) {
        // Chooses the loading message by action before each request runs.
        switch (actionID) {
            case ACTION_LOGIN_WITH_PHONE_CODE:
            case ACTION_LOGIN_WITH_DEVICE_ID:
                if (callback != null) {
                    callback.showLoading(R.string.logining);
                }
                break;
            case INVOKE_NLUSER_REG_COMPANY:
                if (callback != null) {
                    callback.showLoading(R.string.create_loadding);
                }
                // 设置超时取消
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            if (loginTask != null) {
                                loginTask.cancel(true);
                                loginTask = null;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            default:
                break;
        }
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface actionID, Object obj) {
        // The outer catch handles JSONException from the non-login branches; the login branch
        // catches every exception itself.
        try {
            switch (actionID) {
                case ACTION_LOGIN_WITH_PHONE_CODE:
                case ACTION_LOGIN_WITH_DEVICE_ID:
                    try {
                        String result = (String) obj;
                        // If parsing yields null, nothing further happens and the loading
                        // indicator stays shown.
                        Jmodel jmodel = GsonUtils.getJmodel(result, LoginInfo.class);
                        if (jmodel != null) {
                            // Error code "0" means success; any other code goes to the error
                            // branch below.
                            if("0".equals(jmodel.getError_code())) {
                                LoginInfo loginInfo = (LoginInfo) jmodel.getData();
                                // The task message carries a Bundle holding the user name and
                                // password that were sent.
                                Bundle bundle = (Bundle) taskMessage.obj;
                                String userName = bundle.getString("user_name");
                                String password = bundle.getString("password");
                                SharedPreferences.Editor editor = preferences.edit();
                                // 保存头像地址
                                String avatar = loginInfo.getAvatar();
                                
                                // Must come before bindSocialAccount, which reads the member id
                                // from UserInfoManager.
                                UserInfoManager.getInstance().setLoginInfo(loginInfo, false);
                                AppDataManager.getInstance().checkResUpdate();
                                
                                // 登录成功保存账号密码
                                if(actionID == ESNConstants.RequestInterface.ACTION_LOGIN_WITH_DEVICE_ID) {
                                    LoginPrefs.getInstance().saveEsnLogin(userName, password);
                                } else if(actionID == ESNConstants.RequestInterface.ACTION_LOGIN_WITH_PHONE_CODE) {
                                    LoginPrefs.getInstance().saveEsnLogin(userName, "password");
                                }

                                // The bind reply comes back to onPostExecute as
                                // ACTION_BIND_WITH_SOCIAL_OAUTH.
                                if (!TextUtils.isEmpty(socialOpenId) && !TextUtils.isEmpty(socialNickName)
                                        && !TextUtils.isEmpty(socialType)) {
                                    bindSocialAccount();
                                }

                                // The qz flag picks the route: 0 goes on into the app, 1 opens
                                // company verification, 2 opens create-or-join company. Any other
                                // value starts nothing.
                                switch (loginInfo.getQzFlag()) {
                                case 0:
                                    // With flag 0 the qz half counts as done here, so only the
                                    // user-info reply is still needed before checkLoginComplete
                                    // proceeds.
                                    qzInfoLoaded = 1;
                                    // 登录成功，保存用户头像地址
                                    if(!TextUtils.isEmpty(userName)) {
                                        // The key is the lower-cased user name plus "avatar"; for
                                        // example, "User01" gives "user01avatar".
                                        editor.putString(userName.toLowerCase() + "avatar", avatar);
                                    }
                                    editor.putBoolean("islogin", true);
                                    // apply writes in the background, unlike the synchronous
                                    // commit in clearLoginState.
                                    editor.apply();
                                    UserInfoApiManager.initIm(this);
                                    loadUserInfo();
                                    break;
                                case 1:
                                    Intent verifyIntent = new Intent();
                                    verifyIntent.setClass(context, VerifyCompanyListActivity.class);
                                    verifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(verifyIntent);
                                    break;
                                case 2:
                                    Intent joinIntent = new Intent();
                                    // The access token and the user name and password from the
                                    // request Bundle travel as extras.
                                    String token = loginInfo.getAccessToken();
                                    joinIntent.setClass(context, CreateOrJoinCompanyActivity.class);
                                    joinIntent.putExtra("typeFrom","fromLogin");
                                    joinIntent.putExtra("token",token);
                                    joinIntent.putExtra("userName", userName);    // 添加用户名
                                    joinIntent.putExtra("password", password);    // 添加密码
                                    joinIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(joinIntent);
                                    break;
                                }
                            } else {
                                // Server errors go to the callback. With no callback they are
                                // shown through HttpResultUtil according to the error's tip level.
                                if (callback != null) {
                                    callback.hideLoading();
                                    callback.onLoginError(jmodel);
                                } else {
                                    HttpResultUtil.showErrorByTipLevel(context, jmodel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or routing the reply hides loading and shows
                        // a generic login-failed toast.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.hideLoading();
                        }
                        ToastUtil.showToast(context, "登录失败");
                    }
                    break;
                case ACTION_BIND_WITH_SOCIAL_OAUTH:
                    // Cast directly to Jmodel because bindSocialAccount sends this request with a
                    // CommonDataParser. Only failures are shown; success is silent.
                    Jmodel jmodel = (Jmodel) obj;
                    if (!"0".equals(jmodel.getError_code())) {
                        HttpResultUtil.showErrorByTipLevel(context, jmodel);
                    }
                    break;
                case INVOKE_USER_GET_USER_INFO_IN_QZ:
                    // Sets the user-info flag. userData is assigned before checkLoginComplete
                    // runs, because that method hands it to UserInfoManager.
                    userInfoLoaded = 1;
                    if (callback != null) {
                        callback.hideLoading();
                    }
                    userData = UserData.newInstance((String) obj);
                    // 清空数据库信息
                    DatabaseManager.clearInstance();
                    FeedInfo.clear();
                    checkLoginComplete();
                    break;
                case INVOKE_NLERRORLOG_INSERTLOG:
                    // When the server accepts the uploaded error log, the log File attached to the
                    // task message is deleted; if not, the file is kept.
                    Jmodel jsonModel = GsonUtils.getJmodel((String) obj, null);
                    if (jsonModel != null && "0".equals(jsonModel.getError_code())) {	
                        File errorfile = (File) taskMessage.obj;
                        errorfile.delete();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, context.getString(R.string.interface_error));
        }   
    }
    
    /**
     * Posts the current member id with the stored social values; the reply returns to
     * onPostExecute under ACTION_BIND_WITH_SOCIAL_OAUTH.
     */
    private void bindSocialAccount() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mid", String.valueOf(UserInfoManager.getInstance().getMuserId()));
        params.put("social_open_id", socialOpenId);
        params.put("social_type", socialType);
        params.put("nick_name", socialNickName);
        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.ACTION_OAUTH2, ESNConstants.RequestInterface.ACTION_BIND_WITH_SOCIAL_OAUTH, params,
                2), new CommonDataParser(),
                this);
    }
    
    /**
     * Runs at the start of each login. commit writes synchronously, so islogin is false in storage
     * before the new request starts.
     */
    public void clearLoginState() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("islogin", false);
        editor.commit();
        UserInfoManager.getInstance().clearLoginInfo();
        UserInfoManager.getInstance().clear();
    }
}
