/*
 * Reports the ID string from the response's data object, an empty string when ID is missing; data
 * must be present, since both lookups share one expression.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class TransferIdHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("TransferIDHelper", jsonObject.toString());
        String id = jsonObject.optJSONObject("data").optString("ID");
        notifySuccess(id);
    }
}
