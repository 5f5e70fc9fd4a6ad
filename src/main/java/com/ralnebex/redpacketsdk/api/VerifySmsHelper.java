/*
 * Treats any response reaching handleResponse as success after logging it, and reports the fixed
 * string "success" since no field is read.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class VerifySmsHelper extends JsonObjectCallback<String> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("VerifySmsHelper", jsonObject.toString());
        notifySuccess("success");
    }
}
