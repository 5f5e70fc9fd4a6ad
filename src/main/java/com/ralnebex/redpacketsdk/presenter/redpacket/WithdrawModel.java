/*
 * Withdraws an amount to a card and reports the outcome to a WithdrawListener. withdraw creates a
 * request, attaches a callback that calls the listener only while isDetached() returns false, and
 * then posts the form.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.WithdrawHelper;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

import java.util.HashMap;
import java.util.Map;

public class WithdrawModel extends BasePresenter2<WithdrawModel.WithdrawListener> {

    public interface WithdrawListener {
        void onWithdrawSuccess(String message);
        void onWithdrawError(String code, String msg);
    }

    /**
     * The three arguments are sent as given under Amount, CardId and PayPwd, with no check here
     * for empty or null values. The returned string goes to onWithdrawSuccess.
     */
    public void withdraw(String cardId, String payPwd, String amount) {
        WithdrawHelper withdrawHelper = new WithdrawHelper();

        WithdrawCallback withdrawCallback = new WithdrawCallback();
        withdrawHelper.setCallback(withdrawCallback);

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Amount", amount);
        paramsMap.put("CardId", cardId);
        paramsMap.put("PayPwd", payPwd);

        withdrawHelper.postForm("https://redpacket.api.example/api/hongbao/payment/withdraw", paramsMap);
    }

    private class WithdrawCallback implements RPValueCallback<String> {
        @Override
        public void onSuccess(String data) {
            if (!isDetached()) {
                listener.onWithdrawSuccess(data);
            }
        }

        @Override
        public void onError(String code, String msg) {
            if (!isDetached()) {
                listener.onWithdrawError(code, msg);
            }
        }
    }
}
