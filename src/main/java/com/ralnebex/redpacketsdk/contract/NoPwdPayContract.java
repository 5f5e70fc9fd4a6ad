/*
 * Declares a view with success and error callbacks and a presenter, generic in its view type, that
 * requests an AliPay order, a Wx prepay order, and verification of a server order number.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.Map;

public interface NoPwdPayContract {
    interface View {

        /**
         * Gets the server order number and a pay order string, whereas the Wx success callback
         * gets a map.
         */
        void onAliPayOrderSuccess(String serverOrderNum, String payOrder);

        void onAliPayOrderError(String errorCode, String message);

        void onWxPayOrderSuccess(Map<String, String> wxPayMap, String serverOrderNum);

        void onWxPayOrderError(String errorCode, String message);

        void onVerifyPayOrderSuccess(int payStatus);

        void onVerifyPayOrderError(String errorCode, String message);
    }

    /**
     * Here isTrans is passed as a String, not the boolean used by InvokeNativePayContract.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 获取支付宝订单信息
         *
         * @param amount  支付金额
         * @param isTrans 是否属于转账
         */
        void getAliPayOrderInfo(String amount, String isTrans);

        /**
         * 获取微信预支付订单相关信息
         */
        void getWxPayOrderInfo(String amount, String isTrans);

        /**
         * 验证支付订单
         *
         * @param serverOrderNum 服务器订单号
         */
        void verifyPayOrder(String serverOrderNum);
    }
}
