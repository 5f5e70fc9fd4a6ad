/*
 * Sends a withdrawal of an amount to a bank card, with the pay password, through a WithdrawModel.
 * On success it dismisses and refreshes the view; on failure it forwards the error code and
 * message.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.contract.WithdrawContract;
import com.ralnebex.redpacketsdk.presenter.redpacket.WithdrawModel;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class WithdrawPresenter extends BasePresenter<WithdrawContract.View>
        implements WithdrawModel.WithdrawListener, WithdrawContract.Presenter<WithdrawContract.View> {

    private WithdrawModel mWithdrawModel;

    public WithdrawPresenter() {
        mWithdrawModel = new WithdrawModel();
        mWithdrawModel.setListener(this);
    }

    @Override
    public void detach(boolean destroyModel) {
        super.detach(destroyModel);
        mWithdrawModel.release();
    }

    @Override
    public void onWithdrawSuccess(String bankCardId) {
        // The returned bankCardId is not used; success only closes and refreshes the view.
        mView.dismissAndRefresh();
    }

    @Override
    public void onWithdrawError(String errorCode, String errorMessage) {
        mView.onWithdrawError(errorCode, errorMessage);
    }

    @Override
    public void withdrawToAccount(String amount, String bankCardId, String payPwd) {
        mWithdrawModel.withdraw(amount, bankCardId, payPwd);
    }
}
