/*
 * Reports the BillRef string from the response's data object as the result, an empty string when
 * BillRef is missing; data itself must be present.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class ApplyPayHelper extends JsonObjectCallback<String> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("ApplyPayHelper", jsonObject.toString());
        JSONObject json = jsonObject.optJSONObject("data");
        String id = json.optString("BillRef");
        notifySuccess(id);
    }
}
