package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * Gets a new red packet id (data.ID) before a packet is sent.
 */
public class GenerateIdRequest extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("GenerateIdRequest", jsonObject.toString());
        notifySuccess(jsonObject.optJSONObject("data").optString("ID"));
    }
}
