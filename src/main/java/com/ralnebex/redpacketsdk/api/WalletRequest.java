package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The wallet: balance, limits, whether a pay password is set, bound cards and the offered payment
 * modes with what each may still pay.
 */
public class WalletRequest extends JsonObjectCallback<PayInfo> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("WalletRequest", jsonObject.toString());
        JSONObject data = jsonObject.optJSONObject("data");
        PayInfo payInfo = new PayInfo();
        payInfo.balance = data.optDouble("Balance", 0);
        payInfo.remain = data.optDouble("NoPwdRemain", 0);
        payInfo.singleRemain = data.optDouble("SingleRemain", 0);
        payInfo.transferRemain = data.optDouble("TransferRemain", 0);
        payInfo.hasPwd = data.optInt("IsPwd") == 1;
        JSONArray cards = data.optJSONArray("Cards");
        if (cards != null) {
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.optJSONObject(i);
                PayTypeInfo typeInfo = new PayTypeInfo();
                typeInfo.bankCardId = card.optString("CardId");
                typeInfo.bankName = card.optString("BankName");
                typeInfo.cardSuffix = card.optString("Suffix");
                typeInfo.phoneNo = card.optString("Telephone");
                typeInfo.singleDayLimit = card.optString("QuotaSingleDay", "0");
                typeInfo.color = card.optString("Color");
                payInfo.bankInfoList.add(typeInfo);
            }
        }
        payInfo.isBindCard = payInfo.bankInfoList.size() > 0;
        JSONArray modes = data.optJSONArray("PayModes");
        if (modes != null) {
            for (int i = 0; i < modes.length(); i++) {
                payInfo.payModeList.add(modes.optString(i));
            }
        }
        JSONObject aliPay = data.optJSONObject("AliPay");
        payInfo.isAliPaySupported = aliPay != null;
        if (aliPay != null) {
            payInfo.aliPayRemain = aliPay.optString("Remain", "0");
        }
        JSONObject wxPay = data.optJSONObject("WxPay");
        payInfo.isWxPaySupported = wxPay != null;
        if (wxPay != null) {
            payInfo.wxPayRemain = wxPay.optString("Remain", "0");
        }
        notifySuccess(payInfo);
    }
}
