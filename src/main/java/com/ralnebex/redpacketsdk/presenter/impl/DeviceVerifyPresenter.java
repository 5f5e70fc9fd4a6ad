/*
 * Handles device verification by SMS code. applySmsCode and verifySmsCode are handed to a
 * SmsCodePresenter model, and its callbacks are relayed to the view under the view's names.
 * Detaching also detaches the model.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.SmsCodePresenter;
import com.ralnebex.redpacketsdk.contract.DeviceVerifyContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class DeviceVerifyPresenter extends BasePresenter<DeviceVerifyContract.View> implements SmsCodePresenter.SmsCodeView, DeviceVerifyContract.Presenter<DeviceVerifyContract.View> {

    private SmsCodePresenter mDeviceVerifyModel;

    public DeviceVerifyPresenter() {
        mDeviceVerifyModel = new SmsCodePresenter();
        mDeviceVerifyModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mDeviceVerifyModel.detachView();
    }

    @Override
    public void onVerifySmsCodeError(String error_code, String error_msg) {
        mView.onVerifySmsError(error_code, error_msg);
    }

    @Override
    public void onVerifySmsCodeSuccess() {
        mView.onVerifySmsSuccess();
    }

    @Override
    public void onApplySmsCodeError(String error_code, String error_msg) {
        mView.onApplySmsError(error_code, error_msg);
    }

    @Override
    public void onApplySmsCodeSuccess(String isFirstSendMsg) {
        // The isFirstSendMsg string from the model reaches the view unchanged.
        mView.onApplySmsSuccess(isFirstSendMsg);
    }

    @Override
    public void verifySmsCode(String code, String command) {
        // The code and the command string go to the model exactly as given; nothing is checked
        // here.
        mDeviceVerifyModel.verifySmsCode(code, command);
    }

    @Override
    public void applySmsCode() {
        mDeviceVerifyModel.applySmsCode();
    }
}
