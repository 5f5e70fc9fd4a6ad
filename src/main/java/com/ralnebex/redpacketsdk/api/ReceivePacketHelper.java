/*
 * Passes on the packet id, the caller's own received amount and the landing page from the data
 * object of a receive response as a string map.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceivePacketHelper extends JsonObjectCallback<Map<String, String>> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("ReceivePacketHelper", jsonObject.toString());
        Map<String, String> result = new HashMap<>();
        JSONObject jsonData = jsonObject.optJSONObject("data");
        String redPacketId = jsonData.optString("ID");// 红包id
        String myAmount = jsonData.optString("MyAmount");// 自己抢到的金额
        String landingPage = jsonData.optString("LandingPage");
        // The map reuses the response's key names, so callers look up "ID", "MyAmount" and
        // "LandingPage"; missing values appear as empty strings.
        result.put("ID", redPacketId);
        result.put("MyAmount", myAmount);
        result.put("LandingPage", landingPage);
        notifySuccess(result);
    }
}
