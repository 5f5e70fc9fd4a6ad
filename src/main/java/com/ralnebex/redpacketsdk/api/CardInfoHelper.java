/*
 * Turns the bound-card response into a WithdrawInfo. An empty data object means no card is bound.
 * Otherwise, card, bank, region and branch fields are copied, and the monthly withdrawal quota is
 * added when present.
 */
package com.ralnebex.redpacketsdk.api;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class CardInfoHelper extends JsonObjectCallback<WithdrawInfo> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("CardInfoHelper", jsonObject.toString());
        JSONObject object = jsonObject.optJSONObject("data");
        WithdrawInfo bankInfo = new WithdrawInfo();
        // Whether data has any keys, not a flag inside it, decides isBindCard: any key marks the
        // card as bound (1), and no keys gives 0.
        if (object.length() > 0) {
            bankInfo.isBindCard = 1;
            bankInfo.bankCardId = object.optString("CardId");
            // Only the exact string "1" counts as a set password; a missing key or any other value
            // gives false.
            bankInfo.isPayPwd = object.optString("PayPwd").equals("1");
            bankInfo.cardNo = object.optString("CardNo");// 银行卡号
            bankInfo.bankNo = object.optString("BankNo");
            bankInfo.bankName = object.optString("BankName");
            bankInfo.province = object.optString("Province");
            bankInfo.city = object.optString("City");
            bankInfo.branchName = object.optString("BankBranchName");
            bankInfo.branchCode = object.optString("BankBranchCode");
            // A card counts as complete only once a branch code is known, so an empty or missing
            // BankBranchCode marks it incomplete.
            if (TextUtils.isEmpty(bankInfo.branchCode)) {
                bankInfo.isCompleteCard = false;
            } else {
                bankInfo.isCompleteCard = true;
            }
            JSONObject monthTotal = object.optJSONObject("MonthWithdrawQuota");
            // The quota object is optional; without it monthTotal and monthRemain are not assigned
            // here.
            if (monthTotal != null) {
                bankInfo.monthTotal = monthTotal.optString("Total");// 月提现额度
                bankInfo.monthRemain = monthTotal.optString("Remain");// 月剩余额度
            }
        } else {
            bankInfo.isBindCard = 0;
        }
        notifySuccess(bankInfo);
    }
}
