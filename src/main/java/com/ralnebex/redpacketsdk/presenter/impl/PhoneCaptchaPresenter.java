/*
 * Drives the phone-verification step of binding a bank card: it forwards view requests to
 * BindCardPresenter2 and relays the results. bindBankCard starts binding, and a success starts the
 * view's countdown with the returned JSON. bindCardVerify submits the verification, and a success
 * moves the view on to setting the pay password. Errors from either step go to the matching view
 * method.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.PhoneCaptchaContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.BindCardPresenter2;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

/**
 * @描述:手机号验证页Presenter
 */

public class PhoneCaptchaPresenter extends BasePresenter<PhoneCaptchaContract.View> implements
        BindCardPresenter2.BindCardView, PhoneCaptchaContract.Presenter<PhoneCaptchaContract.View> {

    private BindCardPresenter2 mPhoneCaptchaModel;

    public PhoneCaptchaPresenter() {
        mPhoneCaptchaModel = new BindCardPresenter2();
        mPhoneCaptchaModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        // The model is released after the base class has detached the view.
        mPhoneCaptchaModel.release();
    }

    @Override
    public void onCardVerifySuccess(String s) {
        // The string returned by a successful verification is passed on to the pay-password step
        // unchanged.
        mView.toSetPayPwd(s);
    }

    @Override
    public void onCardVerifyError(String code, String message) {
        mView.onCardVerifyError(code, message);
    }

    @Override
    public void onBindCardSuccess(String jsonData) {
        mView.startCountdown(jsonData);
    }

    @Override
    public void onBindCardError(String code, String message) {
        mView.onBindCardError(code, message);
    }

    @Override
    public void bindBankCard(BankInfo bankInfo) {
        mPhoneCaptchaModel.bindCard(bankInfo);
    }

    @Override
    public void bindCardVerify(BankInfo bankInfo) {
        mPhoneCaptchaModel.verifyBindCard(bankInfo);
    }

    @Override
    public void updateSetting() {
        // The SHA256 preference flag is set to true before the model's settings update is
        // requested.
        RPPreferenceManager.getInstance().setSHA256(true);
        mPhoneCaptchaModel.updateSettings();
    }

}
