package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

/**
 * The user's verified name and ID number (data.Realname, data.IDCard).
 */
public class RealNameInfoRequest extends JsonObjectCallback<BankInfo> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("RealNameInfoRequest", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        BankInfo bankInfo = new BankInfo();
        bankInfo.realName = data.optString("Realname");
        bankInfo.IDNo = data.optString("IDCard");
        notifySuccess(bankInfo);
    }
}
