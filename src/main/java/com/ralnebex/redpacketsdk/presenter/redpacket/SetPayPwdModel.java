/*
 * Resets the payment password and triggers a settings fetch. resetPayPwd posts the SMS captcha and
 * new password taken from a BankInfo, then reports through SetPayPwdListener only while
 * isDetached() returns false. updateSettings writes a log line and issues a GET with no callback
 * attached, so its result never reaches the listener.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.ResetPayPwdRequest;
import com.ralnebex.redpacketsdk.api.SettingHelper;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

public class SetPayPwdModel extends BasePresenter2<SetPayPwdModel.SetPayPwdListener> {

    public interface SetPayPwdListener {
        void onPayPwdSuccess(String payPwd);

        void onPayPwdError(String code, String msg);
    }

    /**
     * info must be non-null, and its smsCode and payPassword fields become the Captcha and PayPwd
     * form values. The returned string goes to onPayPwdSuccess.
     */
    public void resetPayPwd(BankInfo info) {
        ResetPayPwdRequest resetPayPwdRequest = new ResetPayPwdRequest();

        SetPayPwdCallback setPayPwdCallback = new SetPayPwdCallback();
        resetPayPwdRequest.setCallback(setPayPwdCallback);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Captcha", info.smsCode);
        paramsMap.put("PayPwd", info.payPassword);
        resetPayPwdRequest.postForm("https://redpacket.api.example/api/hongbao/payment/reset-paypwd", paramsMap);
    }

    public void updateSettings() {
        Logger2.log("SetPayPwdModel", "update setting");
        SettingHelper helper = new SettingHelper();
        helper.get("https://redpacket.api.example/api/hongbao/settings");
    }

    private class SetPayPwdCallback implements RPValueCallback<String> {
        @Override
        public void onSuccess(String data) {
            if (!isDetached()) {
                listener.onPayPwdSuccess(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onPayPwdError(code, msg);
            }
        }
    }
}
