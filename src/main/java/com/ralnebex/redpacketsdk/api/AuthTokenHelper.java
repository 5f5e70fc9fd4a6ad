/*
 * Extracts the token from the data object of a token response and saves its lifetime, shortened by
 * a safety margin, through RPPreferenceManager. The lifetime is written before notifySuccess runs,
 * so a listener reacting to the token finds the value already stored.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONObject;

public class AuthTokenHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        // the response carries the token, so it is not logged
        RPLogger.log("RPAuthTokenHelper", "token response received");
        JSONObject successJson = jsonObject.optJSONObject("data");
        String token = successJson.optString("token");
        long expireTime = successJson.optLong("expiresIn");    // 时间（秒）
        // For example, expiresIn 7200 gives 7,200,000 - 1,800,000 = 5,400,000 ms; a missing
        // expiresIn reads as 0 and gives -1,800,000.
        long expiresTimeMillis = expireTime * 1000 - 30 * 60 * 1000; // 30分钟内的认为已过期
        RPPreferenceManager.getInstance().setTokenExpiresTime(expiresTimeMillis);
        notifySuccess(token);
    }
}
