/*
 * Reads the wallet summary from the data object into a WithdrawInfo and reports it. The summary
 * covers balance, password flag, bound-card flag, and certification status and message.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.utils.RPLogger;

import org.json.JSONObject;

public class ChangeBalanceHelper extends JsonObjectCallback<WithdrawInfo> {
    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("ChangeBalanceHelper", jsonObject.toString());
        WithdrawInfo withdrawInfo = new WithdrawInfo();
        JSONObject json = jsonObject.optJSONObject("data");
        int setPayPassword = json.optInt("IsPwd");// 是否设置过密码(1: 是)
        // Only 1 means a password is set; 0 or a missing IsPwd gives false.
        withdrawInfo.isPayPwd = setPayPassword == 1;
        withdrawInfo.balance = json.optString("Balance");// 钱包余额
        // The raw int is kept, so a missing IsBindCard reads as 0.
        withdrawInfo.isBindCard = json.optInt("IsBindCard");// 是否绑定银行卡
        withdrawInfo.certificationStatus = json.optInt("CertificationStatus");//认证状态
        withdrawInfo.CertificationMessage = json.optString("CertificationMessage");//认证描述
        notifySuccess(withdrawInfo);
    }
}
