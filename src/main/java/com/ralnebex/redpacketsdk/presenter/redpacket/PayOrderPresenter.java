/*
 * Creates Alipay and WeChat Pay orders for a given amount and later checks whether a bill was
 * paid, reporting to a PayOrderView. The two create methods post Amount and Type to their own
 * endpoints and hand the returned string map to the view unchanged. verifyPay fetches a bill's
 * status as an Integer, and any value other than 1 is turned into an error. Every call uses a
 * fresh helper and callback, and the callbacks reach the inherited view only while
 * isViewDetached() is false.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.AliPayInfoHelper;
import com.ralnebex.redpacketsdk.api.VerifyPayOrderHelper;
import com.ralnebex.redpacketsdk.api.WxPayInfoHelper;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class PayOrderPresenter extends BasePresenter2<PayOrderPresenter.PayOrderView> {
    /**
     * Treats the bill status as a code in which only 1 means paid.
     */
    private class VerifyPayCallback implements RPValueCallback<Integer> {

        public void handleVerifyPay(Integer s) {
            if (!isViewDetached()) {
                // The Integer is unboxed for this comparison, so a null status throws
                // NullPointerException instead of reaching the view. For example, status 0 becomes
                // onVerifyPayError("0", ...) with the fixed message saying the bill is unpaid or
                // the payment failed. Server errors and unpaid bills therefore share one view
                // method and differ only in code.
                if (s == 1) {
                    view.onVerifyPaySuccess(s);
                } else {
                    view.onVerifyPayError(String.valueOf(s), "未支付或支付失败");
                }
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onVerifyPayError(code,message);
            }
        }

        @Override
        public void onSuccess(Integer o) {
            handleVerifyPay(o);
        }
    }

    private class WxPayCallback implements RPValueCallback<Map<String, String>> {

        public void handleWxOrder(Map<String, String> s) {
            if (!isViewDetached()) {
                view.onWxPayOrderSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onWxPayOrderError(code,message);
            }
        }

        @Override
        public void onSuccess(Map<String, String> o) {
            handleWxOrder(o);
        }
    }

    private class AliPayCallback implements RPValueCallback<Map<String, String>> {

        public void handleAliOrder(Map<String, String> s) {
            if (!isViewDetached()) {
                view.onAliPayOrderSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onAliPayOrderError(code,message);
            }
        }

        @Override
        public void onSuccess(Map<String, String> o) {
            handleAliOrder(o);
        }
    }

    public interface PayOrderView {
        void onVerifyPaySuccess(int result);

        void onVerifyPayError(String code, String message);

        void onWxPayOrderSuccess(Map<String, String> payInfo);

        void onWxPayOrderError(String code, String message);

        void onAliPayOrderSuccess(Map<String, String> payInfo);

        void onAliPayOrderError(String code, String message);
    }

    /**
     * billRef only shapes the URL built by ApiUrlBuilder. The result is routed through
     * VerifyPayCallback's status check.
     */
    public void verifyPay(String billRef) {
        VerifyPayOrderHelper helper = new VerifyPayOrderHelper();
        helper.setCallback(new VerifyPayCallback());
        helper.get(ApiUrlBuilder.getInstance().getBillUrl(billRef));
    }

    /**
     * channelCode goes out as the Type form value next to Amount. Both are strings passed through
     * as given, with no format check here.
     */
    public void createAliPayOrder(String amount, String channelCode) {
        AliPayInfoHelper helper = new AliPayInfoHelper();
        helper.setCallback(new AliPayCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("Type", channelCode);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/alipay/order", params);
    }

    /**
     * Posts the same two form fields as createAliPayOrder, but to the WeChat endpoint, and the
     * reply comes back through WxPayCallback.
     */
    public void createWxPayOrder(String amount, String channelCode) {
        WxPayInfoHelper helper = new WxPayInfoHelper();
        helper.setCallback(new WxPayCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("Amount", amount);
        params.put("Type", channelCode);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/wechat/order", params);
    }
}
