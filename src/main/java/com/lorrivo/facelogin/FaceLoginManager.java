package com.lorrivo.facelogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.aip.FaceSDKManager;
import com.lorrivo.facelogin.callback.LoginCallback;
import com.lorrivo.facelogin.network.ApiCallback;
import com.lorrivo.facelogin.network.ApiClient;
import com.lorrivo.facelogin.util.Crypto;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Face login entry: starts the face SDK, and asks the face service whether a user's face is
 * registered (keys userId, tenantId, sysId, base_url, pub_key), with the same access token that
 * FaceDetectActivity keeps.
 */
public class FaceLoginManager {

    public static void initSdk(Context context, String licenseId, String licenseFileName) {
        FaceSDKManager.getInstance().init(context, licenseId, licenseFileName);
    }

    public void login(final Context context, final Map<String, String> map, final LoginCallback callback) {
        final SharedPreferences prefs = context.getSharedPreferences(FaceConfig.prefsName, Context.MODE_PRIVATE);
        final String prefKey = map.get("userId") + "_" + map.get("tenantId") + "_" + map.get("sysId");
        final String baseUrl = map.get("base_url");
        String token = prefs.getString(prefKey, "");
        if (!TextUtils.isEmpty(token)) {
            queryStatus(context, map, token, prefs, prefKey, true, callback);
            return;
        }
        String auth;
        try {
            auth = new String(Crypto.encrypt(map.get("userId") + ";" + map.get("tenantId") + ";"
                    + map.get("sysId") + ";" + System.currentTimeMillis(), map.get("pub_key")));
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("authtext", auth);
        ApiClient.create(context, baseUrl + FaceConfig.tokenPath).post(new HashMap<String, String>(), params, true,
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        String accessToken = jsonObject.optString("accesstoken");
                        prefs.edit().putString(prefKey, accessToken).apply();
                        queryStatus(context, map, accessToken, prefs, prefKey, false, callback);
                    }

                    @Override
                    public void onFailure(String error) {
                        callback.onError(error);
                    }
                });
    }

    /** A 401 answer to a stored token drops it and starts over once with a new token. */
    private void queryStatus(final Context context, final Map<String, String> map, String token,
                             final SharedPreferences prefs, final String prefKey, final boolean storedToken,
                             final LoginCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        headers.put("accesstoken", token);
        params.put("accesstoken", token);
        params.put("uid", map.get("userId"));
        params.put("sysId", map.get("sysId"));
        ApiClient.create(context, map.get("base_url") + FaceConfig.statusPath).post(headers, params, false,
                new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (storedToken && jsonObject.optInt("statusCode") == 401) {
                            prefs.edit().remove(prefKey).apply();
                            login(context, map, callback);
                        } else {
                            callback.onSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        callback.onError(error);
                    }
                });
    }
}
