/*
 * Keeps the login session in YYIMPreferenceConfig: account, user id, token, token expiration, and
 * the anonymous flag, each read back from preferences when asked for. Login and logout each run on
 * a new thread that takes one shared ReentrantLock, so only one of them proceeds at a time and a
 * logout cannot interleave with a login. Token fetches try the provider synchronously first and
 * fall back to its asynchronous call. getToken(boolean, ...) reuses the stored token while more
 * than two hours of validity remain.
 */
package com.galnovex.sns.im.core;

import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.entity.YYToken;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jump.util.StringUtils;

public class YYIMSessionManager {

    private static final String TAG = "YYIMSessionManager";

    private static YYIMSessionManager instance;

    /**
     * The single lock that LoginThread and LogoutThread both take around their work.
     */
    private Lock lock = new ReentrantLock();

    /**
     * 私有化构造函数
     */
    private YYIMSessionManager() {
    }


    /**
     * 获取单例
     *
     * @return 单例
     */
    public static YYIMSessionManager getInstance() {
        if (instance == null) {
            instance = new YYIMSessionManager();
        }
        return instance;
    }

    public String getAccount() {
        // Returns an empty string when no account has been stored yet.
        return YYIMPreferenceConfig.getInstance().getString("ACCOUNT", "");
    }

    public String getFullUserId() {
        return JUMPHelper.getFullId(getUserId());
    }

    public String getUserId() {

        // The stored id wins. Only when it is empty and a connection exists is the bare name of
        // the connection's user taken and saved, so later calls read it from preferences.
        String userId = YYIMPreferenceConfig.getInstance().getString("USER_ID", "");
        if (TextUtils.isEmpty(userId) && JUMPManager.getInstance().getConnection() != null) {
            userId = StringUtils.parseBareName(JUMPManager.getInstance().getConnection().getUser());
            setUserId(userId);
        }

        // Never null: an empty or null id comes back as "", and anything else is lower-cased with
        // the default locale.
        return TextUtils.isEmpty(userId) ? "" : userId.toLowerCase(Locale.getDefault());
    }

    public void setUserId(String userId) {
        // Null or empty ids are ignored, so this setter never clears a stored id; only
        // clearSession removes it.
        if (!TextUtils.isEmpty(userId)) {
            YYIMPreferenceConfig.getInstance().setString("USER_ID", userId.toLowerCase(Locale.getDefault()));
        }
    }

    private boolean valiteToken() {
        // A missing expiration defaults to "0", which fails the time check below.
        String expirationStr = YYIMPreferenceConfig.getInstance().getString("EXPIRATION", "0");
        String tokenStr = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");


        long expiration = JUMPHelper.safeParseLong(expirationStr);
        // Valid only with a non-empty token and an expiration more than two hours (7,200,000 ms)
        // ahead. An expiry at now plus 3 hours passes; an expiry at now plus 1 hour fails and
        // forces a fetch.
        if (expiration - 2 * 60 * 60 * 1000 > System.currentTimeMillis() && !TextUtils.isEmpty(tokenStr)) {
            return true;
        }
        return false;
    }

    public String getToken() {
        String token = null;
        try {
            String currentToken = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
            String currentExpir = YYIMPreferenceConfig.getInstance().getString("EXPIRATION", "");
            // Asks the provider synchronously. Token and expiration are saved independently, so an
            // empty expiration keeps the previous stored value.
            token = YYIMProviderHandler.getInstance().getTokenProvider().getToken();
            if (!TextUtils.isEmpty(token)) {
                YYIMPreferenceConfig.getInstance().setString("TOKEN", token);
            }
            String expiration = YYIMProviderHandler.getInstance().getTokenProvider().getExpiration();
            if (!TextUtils.isEmpty(expiration)) {
                YYIMPreferenceConfig.getInstance().setString("EXPIRATION", expiration);
            }
        } catch (Exception e) {
            YYIMLogger.e(TAG, e);
            // Any exception yields null. The callback overload treats null as a reason to fall
            // back to the asynchronous provider call.
            token = null;
        }
        return token;
    }

    private void getToken(final YYIMCallBack<String> yyimCallBack) {
        // The synchronous fetch is tried first. Only an empty result goes on to the asynchronous
        // provider request below.
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(token);
            }
            return;
        }

        YYIMProviderHandler.getInstance().getTokenProvider().getToken(new YYIMCallBack<YYToken>() {
            @Override
            public void onSuccess(YYToken yyToken) {
                String token = yyToken.getToken();
                String expiration = yyToken.getExpiration();

                // The expiration is stored only together with a non-empty token. An empty token is
                // reported as error 4003 and leaves the stored values untouched.
                if (!TextUtils.isEmpty(token)) {
                    YYIMPreferenceConfig.getInstance().setString("TOKEN", token);
                    YYIMPreferenceConfig.getInstance().setString("EXPIRATION", expiration);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(token);
                    }
                } else {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4003, "获取token为空");
                    }
                }

            }

            @Override
            public void onError(int i, String message) {
                YYIMLogger.d(TAG, "getToken :" + message);
                if (yyimCallBack != null) {
                    yyimCallBack.onError(i, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (yyimCallBack != null) {
                    yyimCallBack.onProgress(progress, status);
                }
            }
        });

    }

    public void getToken(boolean refresh, YYIMCallBack<String> callBack) {
        // With refresh set, the stored token is skipped and the provider is always asked. Without
        // it, the stored token is returned as long as valiteToken accepts it.
        if (refresh) {
            getToken(callBack);
        } else {
            if (valiteToken()) {
                if (callBack != null) {
                    callBack.onSuccess(YYIMPreferenceConfig.getInstance().getString("TOKEN", ""));
                }
            } else {
                getToken(callBack);
            }
        }
    }

    public boolean isAnonymous() {
        return YYIMPreferenceConfig.getInstance().getBoolean("IS_ANONYMOUS_LOGIN", false);
    }


    void setAnonymous(boolean isAnonymous) {
        YYIMPreferenceConfig.getInstance().setBoolean("IS_ANONYMOUS_LOGIN", isAnonymous);
    }

    void setAccount(String account) {
        // The account must be non-null. It is stored lower-case, which keeps syncLogin's
        // case-insensitive comparison consistent.
        YYIMPreferenceConfig.getInstance().setString("ACCOUNT", account.toLowerCase(Locale.getDefault()));
    }

    public void clearSession() {
        // ACCOUNT is not removed, so the last account stays available for the next syncLogin
        // comparison.
        YYIMPreferenceConfig.getInstance().remove("USER_ID");
        YYIMPreferenceConfig.getInstance().remove("TOKEN");
        YYIMPreferenceConfig.getInstance().remove("EXPIRATION");
        YYIMPreferenceConfig.getInstance().remove("IS_ANONYMOUS_LOGIN");
        YYIMPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
    }

    void login(String account, boolean reLogin, YYIMCallBack yyimCallBack) {
        // Returns at once. syncLogin runs later on the new thread, once the shared lock is free.
        LoginThread loginThread = new LoginThread();
        loginThread.setAccount(account).setActive(reLogin).setYmCallBack(yyimCallBack);
        loginThread.start();
    }

    void loginAnonymously(boolean reLogin, YYIMCallBack yyimCallBack) {
        YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());
        // The anonymous flag is stored before the thread starts, and an empty account is passed
        // on.
        setAnonymous(true);
        LoginThread loginThread = new LoginThread();
        loginThread.setAccount("").setActive(reLogin).setYmCallBack(yyimCallBack);
        loginThread.start();
    }

    private void syncLogin(final String account, boolean reLogin, final YYIMCallBack yyimCallBack) {
        YYIMLogger.d(TAG, "session sync login!" + Thread.currentThread().getId());
        // A login under a different account releases the current JUMPManager state first. An empty
        // anonymous account differs from any non-empty stored one.
        if (!getAccount().equalsIgnoreCase(account)) {
            JUMPManager.getInstance().release();
        }
        // The stored account is lower case, so the match ignores case. An authenticated session
        // for the same account is reused rather than reconnected.
        if (getAccount().equalsIgnoreCase(account) && isAuthenticated()) {
            YYIMLogger.d(TAG, "this account is authenticated!success!");
            if (yyimCallBack != null) {
                yyimCallBack.onSuccess(null);
            }
        } else {
            // For a new or unauthenticated login, the connection is set up for the bare id and the
            // service is started. User id and account are stored before connectSync runs, so they
            // already hold the new values; connectSync receives the callback.
            JUMPManager.getInstance().init(JUMPHelper.getBareId(account));
            YYIMChatManager.getInstance().doStartService();
            setUserId(account.toLowerCase(Locale.getDefault()));
            setAccount(account.toLowerCase(Locale.getDefault()));
            JUMPManager.getInstance().connectSync(reLogin, yyimCallBack);
        }
    }

    void logout() {
        // Takes the same lock as login, so it waits for any login already in progress.
        LogoutThread logoutThread = new LogoutThread();
        logoutThread.start();
    }

    private boolean isAuthenticated() {
        return JUMPManager.getInstance().isAuthenticated();
    }

    private class LoginThread extends Thread {
        String account;
        /**
         * Carries the reLogin flag, which run passes to syncLogin.
         */
        boolean active;
        YYIMCallBack ymCallBack;

        public String getAccount() {
            return account;
        }

        public LoginThread setAccount(String account) {
            this.account = account;
            return this;
        }

        public boolean isActive() {
            return active;
        }

        public LoginThread setActive(boolean active) {
            this.active = active;
            return this;
        }

        public YYIMCallBack getYmCallBack() {
            return ymCallBack;
        }

        public LoginThread setYmCallBack(YYIMCallBack ymCallBack) {
            this.ymCallBack = ymCallBack;
            return this;
        }

        @Override
        public void run() {
            super.run();
            // The lock is held across the whole syncLogin, including connectSync, so a later login
            // or logout waits until it returns.
            lock.lock();
            try {
                syncLogin(account, active, ymCallBack);
            } finally {
                lock.unlock();
            }
        }
    }

    private class LogoutThread extends Thread {
        @Override
        public void run() {
            super.run();
            lock.lock();
            try {
                // Session keys are cleared before the connection is released.
                clearSession();
                JUMPManager.getInstance().release();
            } finally {
                lock.unlock();
            }
        }
    }
}
