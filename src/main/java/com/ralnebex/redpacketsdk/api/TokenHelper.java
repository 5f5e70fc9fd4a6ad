/*
 * Reads the token and its lifetime from the data object of a token response and stores the
 * lifetime, minus a 30-minute margin, through RPPreferenceManager before reporting the token.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONObject;

public class TokenHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        // the response carries the token, so it is not logged
        RPLogger.log("RPTokenHelper", "token response received");
        JSONObject tokenObj = jsonObject.optJSONObject("data");
        long expiresTimeSeconds = tokenObj.optLong("expiresIn");    // token有效时间（秒）
        // For example, expiresIn 3600 gives 3,600,000 - 1,800,000 = 1,800,000 ms; any expiresIn of
        // 1800 seconds or less gives zero or a negative value.
        long expiresTimeMillis = expiresTimeSeconds * 1000 - 30 * 60 * 1000; // 30分钟内的认为已过期
        RPPreferenceManager.getInstance().setTokenExpiresTime(expiresTimeMillis);
        String token = tokenObj.optString("token");// 获取到token值
        notifySuccess(token);
    }
}
