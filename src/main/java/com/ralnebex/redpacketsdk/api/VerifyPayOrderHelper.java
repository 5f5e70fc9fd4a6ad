/*
 * Reports the integer Status from the data object of an order check; a missing or non-numeric
 * Status arrives as 0, just like a real status of 0.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class VerifyPayOrderHelper extends JsonObjectCallback<Integer> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("VerifyPayOrderHelper", jsonObject.toString());
        JSONObject jsonData = jsonObject.optJSONObject("data");
        int status = jsonData.optInt("Status");// 支付状态
        notifySuccess(status);
    }
}
