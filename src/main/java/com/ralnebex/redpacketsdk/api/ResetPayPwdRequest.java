package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * Sets the pay password; the answer is the server's message.
 */
public class ResetPayPwdRequest extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("ResetPayPwdRequest", jsonObject.toString());
        notifySuccess(jsonObject.optString("message"));
    }
}
