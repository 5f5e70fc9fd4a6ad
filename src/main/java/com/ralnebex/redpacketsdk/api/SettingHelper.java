/*
 * Caches the server settings in RPPreferenceManager. These cover greeting lists, packet background
 * images, limits for sending, withdrawal, transfer and recharge, the owner name, the password-hash
 * flag, insurance text and the invoice flag. All values are read from the data object first and
 * then written one by one, together with the current time as the settings timestamp. The callback
 * receives only an empty String array, so callers read the results back from the preferences.
 */
package com.ralnebex.redpacketsdk.api;

import com.ralnebex.redpacketsdk.request.JsonObjectCallback;
import com.ralnebex.redpacketsdk.utils.RPLogger;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingHelper extends JsonObjectCallback<String[]> {

    @Override
    protected void handleResponse(JSONObject jsonObject) {
        RPLogger.log("RPSettingHelper", jsonObject.toString());

        JSONObject json = jsonObject.optJSONObject("data");
        JSONArray greetings = json.optJSONArray("Greetings");// 问候语
        // Greetings is serialised without a null check, so it must be present; ConstGreetings
        // below is stored only when present, and otherwise setRandomGreeting is not called.
        RPPreferenceManager.getInstance().setGreetings(greetings.toString());
        JSONArray constGreetings = json.optJSONArray("ConstGreetings");// 默认问候语
        if (constGreetings != null) {
            RPPreferenceManager.getInstance().setRandomGreeting(constGreetings.toString());
        }
        // Only the 1x variant of each image object is kept, and both HbImageOpen and HbImageView
        // must be present.
        String openUrl = json.optJSONObject("HbImageOpen").optString("1x"); // 开红包背景图
        String bgUrl = json.optJSONObject("HbImageView").optString("1x");// 查看红包背景图
        String limit = json.optString("SingleHbQuota");// 发送红包的最大限额
        String minLimit = json.optString("MinMoney");
        String ownerName = json.optString("OwnerName");// 商户名称
        // Only the exact value 1 sets the flag; an absent or any other value gives false.
        boolean isSetPassword = json.optInt("IsSetPasswordSha256") == 1;// 设置支付密码标志
        String minWithdrawMoney = json.optString("WithdrawMinMoney");// 最低提现金额
        String maxWithdrawMoney = json.optString("WithdrawMaxMoney");// 最高提现金额
        String minTransferMoney = json.optString("TransMinMoney");// 最低转账
        String maxTransferMoney = json.optString("TransMaxMoney");// 单笔最高转账
        String jdMaxChargeMoney = json.optString("JdSingleRechargeMax");// 京东单笔最高充值金额
        String insuranceDes = json.optString("InsuranceDes");
        int maxPacketCount = json.optInt("MaxCountForGroup");// 单次最多可发红包个数
        int isInvoice = json.optInt("IsInvoice");// 是否开启开票功能

        RPPreferenceManager.getInstance().setOpenUrl(openUrl);
        RPPreferenceManager.getInstance().setBgUrl(bgUrl);
        RPPreferenceManager.getInstance().setLimit(limit);
        RPPreferenceManager.getInstance().setSHA256(isSetPassword);
        RPPreferenceManager.getInstance().setOwnerName(ownerName);
        RPPreferenceManager.getInstance().setMinLimit(minLimit);
        // The value saved is the current wall-clock time in milliseconds, marking when these
        // settings were fetched.
        RPPreferenceManager.getInstance().setSettingExpiresTime(System.currentTimeMillis());
        RPPreferenceManager.getInstance().setMinWithdrawMoney(minWithdrawMoney);
        RPPreferenceManager.getInstance().setMaxWithdrawMoney(maxWithdrawMoney);
        RPPreferenceManager.getInstance().setJDMaxChargeMoney(jdMaxChargeMoney);
        RPPreferenceManager.getInstance().setMaxPacketCount(maxPacketCount);
        RPPreferenceManager.getInstance().setMinTransferMoney(minTransferMoney);
        RPPreferenceManager.getInstance().setMaxTransferMoney(maxTransferMoney);
        RPPreferenceManager.getInstance().setInsuranceDes(insuranceDes);
        RPPreferenceManager.getInstance().setIsInvoice(isInvoice);

        // The empty array carries no data and only signals completion.
        notifySuccess(new String[0]);
    }
}
