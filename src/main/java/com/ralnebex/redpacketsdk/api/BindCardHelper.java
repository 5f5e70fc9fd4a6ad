/*
 * Reports the BillRef from the data object of a card-binding response, an empty string when
 * BillRef is absent; data must be present.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class BindCardHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("BindCardHelper", jsonObject.toString());
        JSONObject object = jsonObject.optJSONObject("data");
        String billRef = object.optString("BillRef");
        notifySuccess(billRef);
    }
}
