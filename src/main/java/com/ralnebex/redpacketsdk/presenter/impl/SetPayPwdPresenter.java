/*
 * Relays pay-password setup between its view and a SetPayPwdModel. setPayPwd hands the BankInfo to
 * resetPayPwd, and the model reports back through onPayPwdSuccess, which moves the view on with
 * toChangActivity, or through onPayPwdError, which passes the code and message through.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.SetPayPwdContract;
import com.ralnebex.redpacketsdk.presenter.redpacket.SetPayPwdModel;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

public class SetPayPwdPresenter extends BasePresenter<SetPayPwdContract.View>
        implements SetPayPwdModel.SetPayPwdListener, SetPayPwdContract.Presenter<SetPayPwdContract.View> {

    private SetPayPwdModel mSetPayPwdModel;

    public SetPayPwdPresenter() {
        mSetPayPwdModel = new SetPayPwdModel();
        mSetPayPwdModel.setListener(this);
    }

    @Override
    public void detach(boolean destroyModel) {
        super.detach(destroyModel);
        mSetPayPwdModel.release();
    }

    @Override
    public void onPayPwdSuccess(String prompt) {
        mView.toChangActivity();
    }

    @Override
    public void onPayPwdError(String errorCode, String errorMessage) {
        mView.onPayPwdError(errorCode, errorMessage);
    }

    @Override
    public void setPayPwd(BankInfo bankInfo) {
        mSetPayPwdModel.resetPayPwd(bankInfo);
    }

    @Override
    public void updateSetting() {
        // The SHA256 preference is set to true locally before the settings update is sent,
        // regardless of the model's result.
        RPPreferenceManager.getInstance().setSHA256(true);
        mSetPayPwdModel.updateSettings();
    }
}
