/*
 * Builds a BankInfo holding only the bank name and the expected card number length, read from the
 * response's data object, and reports it.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class CardBinHelper extends JsonObjectCallback<BankInfo> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("CardBinHelper", jsonObject.toString());
        JSONObject object = jsonObject.optJSONObject("data");
        BankInfo bankInfo = new BankInfo();
        bankInfo.bankName = object.optString("BankName");
        // CardNoLen reads as 0 when it is absent or not numeric.
        bankInfo.cardNoLength = object.optInt("CardNoLen");
        notifySuccess(bankInfo);
    }
}
