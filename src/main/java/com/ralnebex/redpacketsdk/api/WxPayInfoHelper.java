/*
 * Unpacks a payment order from the response into a flat string map: seven order fields from
 * data.OrderInfo plus BillRef taken from data itself. Missing fields become empty strings.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WxPayInfoHelper extends JsonObjectCallback<Map<String, String>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {

        RPLogger.log("RPWxPayInfoHelper", jsonObject.toString());
        JSONObject json = jsonObject.optJSONObject("data");
        // OrderInfo is a nested object here, and both it and data must be present before any field
        // is read.
        JSONObject dataObj = json.optJSONObject("OrderInfo");
        String billRef = json.optString("BillRef");
        Map<String, String> orderInfo = new HashMap<>();
        String appId = dataObj.optString("appid");
        String partnerId = dataObj.optString("partnerid");
        String prepayId = dataObj.optString("prepayid");
        String nonceStr = dataObj.optString("noncestr");
        String timeStamp = dataObj.optString("timestamp");
        String packageValue = dataObj.optString("package");
        String sign = dataObj.optString("sign");
        // Keys are renamed to camel case, so partnerid becomes partnerId and package becomes
        // packageValue; billRef sits beside them although it comes from data rather than
        // OrderInfo.
        orderInfo.put("appId", appId);
        orderInfo.put("partnerId", partnerId);
        orderInfo.put("prepayId", prepayId);
        orderInfo.put("nonceStr", nonceStr);
        orderInfo.put("timeStamp", timeStamp);
        orderInfo.put("packageValue", packageValue);
        orderInfo.put("sign", sign);
        orderInfo.put("billRef", billRef);
        notifySuccess(orderInfo);
    }
}
