package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * Unbinds a card; the answer is the removed card id.
 */
public class RemoveCardHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("RemoveCardHelper", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        notifySuccess(data == null ? "" : data.optString("CardId"));
    }
}
