/*
 * Maps the Cards array in the response's data object to a list of BankInfo, one per card. Each
 * entry carries the card id, suffix, bank name, daily and per-item quotas, and colour.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListHelper extends JsonObjectCallback<ArrayList<BankInfo>> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("CardListHelper", jsonObject.toString());
        ArrayList<BankInfo> cardList = new ArrayList<>();
        // data must be present, while a missing Cards key makes optJSONArray return null.
        JSONArray jsonData = jsonObject.optJSONObject("data").optJSONArray("Cards");
        // A missing or empty Cards array still succeeds and reports an empty list; only the bank
        // region helpers report an error for emptiness.
        if (jsonData != null && jsonData.length() > 0) {
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject object = jsonData.optJSONObject(i);
                BankInfo bankInfo = new BankInfo();
                bankInfo.bankCardId = object.optString("CardId");
                bankInfo.cardSuffix = object.optString("Suffix");
                bankInfo.bankName = object.optString("BankName");
                bankInfo.quotaSingleDay = object.optString("QuotaSingleDay");
                bankInfo.quotaSingleItem = object.optString("QuotaSingleItem");
                bankInfo.color = object.optString("Color");
                cardList.add(bankInfo);
            }
        }
        notifySuccess(cardList);
    }
}
