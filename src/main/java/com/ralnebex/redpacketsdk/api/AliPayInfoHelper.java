/*
 * Pulls the payment order string and the bill reference out of the response's data object and
 * passes them on as a two-entry map keyed "order" and "billRef".
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliPayInfoHelper extends JsonObjectCallback<Map<String, String>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("AliPayInfoHelper", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        // These keys differ from the response's own key names, so callers must look up "order" and
        // "billRef".
        Map<String, String> orderInfo = new HashMap<>();
        String order = data.optString("OrderInfo");// 订单信息(阿里支付)
        String billRef = data.optString("BillRef");// 回单号
        orderInfo.put("order", order);
        orderInfo.put("billRef", billRef);
        notifySuccess(orderInfo);
    }
}
