/*
 * Reports the BillRef from the response's data object as the result, an empty string when missing;
 * data must be present.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class VerifyPayHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("VerifyPayHelper", jsonObject.toString());
        JSONObject jsonData = jsonObject.optJSONObject("data");
        String id = jsonData.optString("BillRef");// 回单号
        notifySuccess(id);
    }
}
