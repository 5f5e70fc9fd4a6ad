package com.ralnebex.redpacketsdk;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.AuthTokenContract;
import com.ralnebex.redpacketsdk.contract.RPTokenContract;
import com.ralnebex.redpacketsdk.contract.SettingContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPAuthTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RPTokenPresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SettingPresenter;
import com.ralnebex.redpacketsdk.utils.AppInfoHelper;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

/**
 * The red packet SDK: init with the app's callbacks, the red packet token and settings, the
 * request queue, and the listeners the screens report to.
 * Requests go to the app's server: the hosts that the SDK names are replaced by the address in
 * the system property "redpacket.server".
 */
public class RedPacket {
    private static final String[] SDK_HOSTS = {"https://api.redpacket.example",
            "https://redpacket.api.example", "https://rpv2.ralnebex.com"};
    private static RedPacket instance;

    private Context context;
    private String authMethod = "";
    private RPInitRedPacketCallback initRedPacketCallback;
    private RPSendPacketCallback sendPacketCallback;
    private RPOnClickListener onClickListener;
    private RPGroupMemberListener groupMemberListener;
    private RPWxPayCallback wxPayCallback;
    private RequestQueue requestQueue;
    private BasePresenter tokenPresenter;
    private SettingPresenter settingPresenter;

    private RedPacket() {
    }

    public static synchronized RedPacket getInstance() {
        if (instance == null) {
            instance = new RedPacket();
        }
        return instance;
    }

    /**
     * authMethod is "AUTH_METHOD_SIGN" (the app's server signs the user) or an IM login method.
     */
    public void initRedPacket(Context context, String authMethod, RPInitRedPacketCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.authMethod = authMethod;
        this.initRedPacketCallback = callback;
        AppInfoHelper.getInstance().initDeviceId(this.context);
    }

    public Context getContext() {
        return context;
    }

    public RPInitRedPacketCallback getRPInitRedPacketCallback() {
        return initRedPacketCallback;
    }

    public String getServerUrl() {
        return System.getProperty("redpacket.server", "http://localhost:8080");
    }

    /**
     * Ensures a red packet token, then loads the settings; reports onSettingSuccess and then
     * onTokenSuccess, or onError at the first failure.
     */
    public void initRPToken(final RPTokenCallback callback) {
        detachTokenPresenter();
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken())) {
            loadSettings(callback);
            return;
        }
        initRedPacketCallback.initTokenData(new RPValueCallback<TokenData>() {
            @Override
            public void onSuccess(TokenData tokenData) {
                tokenData.authMethod = authMethod;
                requestToken(tokenData, callback);
            }

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }
        });
    }

    private void requestToken(TokenData tokenData, final RPTokenCallback callback) {
        if ("AUTH_METHOD_SIGN".equals(authMethod)) {
            RPAuthTokenPresenter presenter = new RPAuthTokenPresenter();
            presenter.attach(new AuthTokenContract.View() {
                @Override
                public void onAuthTokenSuccess(String authToken) {
                    RPPreferenceManager.getInstance().setRPToken(authToken);
                    loadSettings(callback);
                }

                @Override
                public void onAuthTokenError(String code, String message) {
                    callback.onError(code, message);
                }
            });
            tokenPresenter = presenter;
            presenter.initAuthToken(tokenData);
        } else {
            RPTokenPresenter presenter = new RPTokenPresenter();
            presenter.attach(new RPTokenContract.View() {
                @Override
                public void onTokenSuccess(String token) {
                    RPPreferenceManager.getInstance().setRPToken(token);
                    loadSettings(callback);
                }

                @Override
                public void onTokenError(String code, String message) {
                    callback.onError(code, message);
                }
            });
            tokenPresenter = presenter;
            presenter.initRPToken(tokenData);
        }
    }

    private void loadSettings(final RPTokenCallback callback) {
        settingPresenter = new SettingPresenter();
        settingPresenter.attach(new SettingContract.View() {
            @Override
            public void onSettingSuccess() {
                callback.onSettingSuccess();
                callback.onTokenSuccess();
            }

            @Override
            public void onSettingError(String code, String message) {
                callback.onError(code, message);
            }
        });
        settingPresenter.initSetting();
    }

    /**
     * Called when the screen that asked for the token goes away: its callback gets no more results.
     */
    public void detachTokenPresenter() {
        if (tokenPresenter != null) {
            tokenPresenter.detach(true);
            tokenPresenter = null;
        }
        if (settingPresenter != null) {
            settingPresenter.detach(true);
            settingPresenter = null;
        }
    }

    public void addToRequestQueue(Request request, String tag) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    for (String host : SDK_HOSTS) {
                        if (originalUrl.startsWith(host)) {
                            return getServerUrl() + originalUrl.substring(host.length());
                        }
                    }
                    return originalUrl;
                }
            }));
        }
        request.setTag(TextUtils.isEmpty(tag) ? "RedPacket" : tag);
        requestQueue.add(request);
    }

    public RPSendPacketCallback getRPSendPacketCallback() {
        return sendPacketCallback;
    }

    public void setRPSendPacketCallback(RPSendPacketCallback callback) {
        this.sendPacketCallback = callback;
    }

    public RPOnClickListener getRPOnClickListener() {
        return onClickListener;
    }

    public void setRPOnClickListener(RPOnClickListener listener) {
        this.onClickListener = listener;
    }

    public RPGroupMemberListener getRPGroupMemberListener() {
        return groupMemberListener;
    }

    public void setRPGroupMemberListener(RPGroupMemberListener listener) {
        this.groupMemberListener = listener;
    }

    public RPWxPayCallback getWxPayCallback() {
        return wxPayCallback;
    }

    public void setWxPayCallback(RPWxPayCallback callback) {
        this.wxPayCallback = callback;
    }
}
