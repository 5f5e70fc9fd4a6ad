package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Asks for an SMS code to confirm a new device. The map holds "billRef" and the masked "phoneNo".
 */
public class ChangeDeviceTask extends JsonObjectCallback<HashMap<String, String>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("ChangeDeviceTask", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        HashMap<String, String> result = new HashMap<>();
        result.put("billRef", data.optString("BillRef"));
        result.put("phoneNo", data.optString("Telephone"));
        notifySuccess(result);
    }
}
