/*
 * Reports the DateTime value from the transfer response's data object as a string, defaulting to
 * "0" when the key is absent; data must be present.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class TransferPacketHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("TransferPacketHelper", jsonObject.toString());
        String time = jsonObject.optJSONObject("data").optString("DateTime", "0");// 处理时间戳
        notifySuccess(time);
    }
}
