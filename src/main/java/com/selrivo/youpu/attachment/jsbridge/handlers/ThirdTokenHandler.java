/*
 * Answers a JS bridge request for a third-party token by first verifying an access token with a
 * remote tokenverify call, then returning the locally stored token. handle reads access_token and
 * is_third_token_expird from the request's parameters object and passes them to fetchThirdToken.
 * That method's HTTP callback reports a code and a string through a ResultCallback. The anonymous
 * callback turns these into a Jmodel, with data third_token on success and error code -1000
 * otherwise, and replies on the UI thread.
 */
package com.selrivo.youpu.attachment.jsbridge.handlers;

import android.content.Intent;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.attachment.WVJBWebViewClient;
import com.galnovex.chaoke.base.esn.contants.ESNUrlConstants;
import com.galnovex.chaoke.base.esn.http.HttpManager;
import com.galnovex.chaoke.base.esn.http.IHttpCallback;
import com.galnovex.chaoke.base.esn.interfaces.ResultCallback;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.VerifyAccessToken;
import com.galnovex.netlibrary.HttpException;
import com.galnovex.netlibrary.HttpParam;
import com.selrivo.youpu.attachment.WebBrowserFragment;
import com.selrivo.youpu.attachment.jsbridge.JsBridgeHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取第三方token
 */
public class ThirdTokenHandler extends JsBridgeHandler {

    public ThirdTokenHandler(WVJBWebViewClient.WVJBResponseCallback callback) {
        super(callback);
    }

    @Override
    public void handle(final WebBrowserFragment fragment, JSONObject data) {
        final JSONObject parameters = data.optJSONObject("parameters");
        String at = parameters.optString("access_token");
        boolean isThirdTokenExpird = parameters.optBoolean("is_third_token_expird");
        fetchThirdToken(at, isThirdTokenExpird, new ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                String token = (String) result;
                deliverToken(code, token);
            }

            // Success needs both code 0 and a non-empty token, so an empty stored token also
            // yields -1000.
            public void deliverToken(int code, String result) {
                final Jmodel jModel = new Jmodel();
                if (code == 0 && !TextUtils.isEmpty(result)) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("third_token", result);
                    jModel.setData(resultMap);
                } else {
                    jModel.setError_code("-1000");
                }

                // Switches to the activity's UI thread before answering the bridge, whatever
                // thread delivered the HTTP result.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.callback(jModel.toJson());
                    }
                });
            }
        });
    }

    @Override
    public void execute2() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void fetchThirdToken(String at, final boolean is_third_token_expird, final ResultCallback<String> resultCallback) {
        // With no callback, no request is made at all.
        if (resultCallback != null) {
            Map<String, String> extraParam = new HashMap<String, String>();
            extraParam.put("access_token", at);
            // The access token is sent as the access_token parameter of an asynchronous GET, with
            // caching enabled for this request.
            HttpParam httpParam = new HttpParam(ESNUrlConstants.URL_YUNYING_OPENAPI_PREFIX + "open/tokenverify",
                    extraParam, null);
            httpParam.setCacheEnabled(true);
            HttpManager.doGetAsync(httpParam, new IHttpCallback() {

                // Stays empty on every failure path, so each failure reports code 1 with an empty
                // string.
                String result = "";

                @Override
                public void onSuccess(String respone, Object extraData) {
                    VerifyAccessToken verifyToken = GsonUtils.toObject(respone, VerifyAccessToken.class);
                    if (verifyToken == null || verifyToken.getCode() != 0) {
                        resultCallback.onResult(1, result);
                    } else {
                        // A passing verification is not enough on its own: if the page marks the
                        // third token as expired, the answer is still code 1. On success the
                        // returned value is the stored user token, not the access token that was
                        // verified.
                        if (!is_third_token_expird) {
                            result = UserInfoManager.getInstance().getToken();
                            resultCallback.onResult(0, result);
                        } else {
                            resultCallback.onResult(1, result);
                        }

                    }

                }

                @Override
                public void onError(HttpException error, Object extraData) {
                    resultCallback.onResult(1, result);
                }
            });
        }
    }
}
