package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * Sends a red packet; the answer is the id of the sent packet (data.ID).
 */
public class SendPacketRequest extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("SendPacketRequest", jsonObject.toString());
        notifySuccess(jsonObject.optJSONObject("data").optString("ID"));
    }
}
