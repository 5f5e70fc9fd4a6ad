/*
 * Reports data.Captcha as the string result; optString turns a missing Captcha into an empty
 * string, and data itself must be present.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class BindVerifyHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("BindVerifyHelper", jsonObject.toString());
        JSONObject object = jsonObject.optJSONObject("data");
        String captcha = object.optString("Captcha");// 需要验证码流水号
        notifySuccess(captcha);
    }
}
