/*
 * Requests AliPay and WxPay orders and payment verification through a PayOrderPresenter model,
 * then hands the results or errors to the no-password payment view. Order results arrive as string
 * maps, and the bill reference is read from each map before the view is called.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.PayOrderPresenter;
import com.ralnebex.redpacketsdk.contract.NoPwdPayContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.Map;

public class NoPwdPayPresenter extends BasePresenter<NoPwdPayContract.View> implements PayOrderPresenter.PayOrderView, NoPwdPayContract.Presenter<NoPwdPayContract.View> {

    private PayOrderPresenter mNoPwdPayModel;

    public NoPwdPayPresenter() {
        mNoPwdPayModel = new PayOrderPresenter();
        mNoPwdPayModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mNoPwdPayModel.detachView();
    }

    @Override
    public void onAliPayOrderError(String error_code, String error_msg) {
        mView.onAliPayOrderError(error_code, error_msg);
    }

    @Override
    public void onAliPayOrderSuccess(Map<String, String> orderMap) {
        // The order string and bill reference are read from the "order" and "billRef" keys. A
        // missing key gives null from Map.get, and that null is passed on.
        String aliPayOrder = orderMap.get("order");
        String billRef = orderMap.get("billRef");
        mView.onAliPayOrderSuccess(aliPayOrder, billRef);
    }

    @Override
    public void onVerifyPayError(String error_code, String error_msg) {
        mView.onVerifyPayOrderError(error_code, error_msg);
    }

    @Override
    public void onVerifyPaySuccess(int flowStatus) {
        mView.onVerifyPayOrderSuccess(flowStatus);
    }

    @Override
    public void onWxPayOrderError(String error_code, String error_msg) {
        mView.onWxPayOrderError(error_code, error_msg);
    }

    @Override
    public void onWxPayOrderSuccess(Map<String, String> orderMap) {
        String billRef = orderMap.get("billRef");
        // The whole WxPay map goes to the view, with its "billRef" value also passed separately.
        mView.onWxPayOrderSuccess(orderMap, billRef);
    }

    @Override
    public void getAliPayOrderInfo(String amount, String phoneNo) {
        mNoPwdPayModel.createAliPayOrder(amount, phoneNo);
    }

    @Override
    public void getWxPayOrderInfo(String amount, String phoneNo) {
        mNoPwdPayModel.createWxPayOrder(amount, phoneNo);
    }

    @Override
    public void verifyPayOrder(String billRef) {
        // The result returns through onVerifyPaySuccess as a flowStatus integer, which the view
        // receives unchanged.
        mNoPwdPayModel.verifyPay(billRef);
    }
}
