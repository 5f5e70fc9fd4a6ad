/*
 * Connects the change-balance view to a BalancePresenter model, forwarding balance and card-info
 * requests and returning each result or error to the view. A card-info result becomes a navigation
 * choice, based on whether a pay password is set and whether a card is bound.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.BalancePresenter;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.ChangeContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class ChangePresenter extends BasePresenter<ChangeContract.View> implements BalancePresenter.BalanceView, ChangeContract.Presenter<ChangeContract.View> {
    private BalancePresenter mChangeModel;

    public ChangePresenter() {
        mChangeModel = new BalancePresenter();
        mChangeModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mChangeModel.detachView();
    }

    @Override
    public void onBalanceError(String error_code, String error_msg) {
        mView.onBalanceError(error_code, error_msg);
    }

    @Override
    public void onBalanceSuccess(WithdrawInfo withdrawInfo) {
        // The balance goes to the view on its own first, then the whole WithdrawInfo follows.
        mView.showBalance(withdrawInfo.balance);
        mView.WithdrawInfoSuccess(withdrawInfo);
    }

    @Override
    public void onCardInfoError(String error_code, String error_msg) {
        mView.onCardInfoError(error_code, error_msg);
    }

    @Override
    public void onCardInfoSuccess(WithdrawInfo withdrawInfo) {
        // With a password and a bound card the view goes to withdrawal. Otherwise toBindCard gets
        // 9 for neither, 2 for a password without a card, and 8 for a card without a password. An
        // isBindCard other than 0 or 1 matches no branch, and the view is not called.
        if (withdrawInfo.isPayPwd && withdrawInfo.isBindCard == 1) {
            mView.toWithdraw(withdrawInfo);
        } else if (!withdrawInfo.isPayPwd && withdrawInfo.isBindCard == 0) {
            mView.toBindCard(9);
        } else if (withdrawInfo.isBindCard == 0 && withdrawInfo.isPayPwd) {
            mView.toBindCard(2);
        } else if (withdrawInfo.isBindCard == 1 && !withdrawInfo.isPayPwd) {
            mView.toBindCard(8);
        }
    }

    @Override
    public void getBalance() {
        mChangeModel.fetchBalance();
    }

    @Override
    public void getCardInfo() {
        mChangeModel.fetchCardInfo();
    }
}
