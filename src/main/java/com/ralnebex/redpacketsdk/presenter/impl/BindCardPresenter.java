/*
 * Relays card binding, card-BIN lookup, payment application, real-name lookup and the settings
 * update from the bind-card view to a BankCardPresenter model. The model's results and errors are
 * passed back to the view. applyPay keeps the card it receives so that onApplySuccess can return
 * it with the bill reference the model reports. For that reason applyPay must run before that
 * callback arrives.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.BankCardPresenter;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.BindCardContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

public class BindCardPresenter extends BasePresenter<BindCardContract.View> implements BankCardPresenter.BankCardView, BindCardContract.Presenter<BindCardContract.View> {

    /**
     * Set by applyPay and filled in by onApplySuccess; it stays null until applyPay has been
     * called.
     */
    private BankInfo mBankInfo;
    private BankCardPresenter mBindCardModel;

    public BindCardPresenter() {
        mBindCardModel = new BankCardPresenter();
        mBindCardModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mBindCardModel.detachView();
    }

    @Override
    public void bindBankCard(BankInfo bankInfo) {
        mBindCardModel.bindCard(bankInfo);
    }

    @Override
    public void applyPay(BankInfo bankInfo, String billRef) {
        mBankInfo = bankInfo;
        mBindCardModel.rechargeCard(mBankInfo, billRef);
    }

    @Override
    public void getCardBin(String cardNum) {
        mBindCardModel.fetchCardBin(cardNum);
    }

    @Override
    public void onBindCardError(String error_code, String error_msg) {
        mView.onBindCardError(error_code, error_msg);
    }

    @Override
    public void onBindCardSuccess(String pay_id) {
        // A successful bind yields a pay id, which the view carries into phone-captcha entry.
        mView.toPhoneCaptcha(pay_id);
    }

    @Override
    public void onCardBinError(String error_code, String error_msg) {
        mView.onCardBinError(error_code, error_msg);
    }

    @Override
    public void onCardBinSuccess(BankInfo bankInfo) {
        // Only the bank name and the card-number length of the looked-up card reach the view.
        mView.showBankName(bankInfo.bankName, bankInfo.cardNoLength);
    }

    @Override
    public void onApplyError(String error_code, String error_msg) {
        mView.onApplyPayError(error_code, error_msg);
    }

    @Override
    public void onApplySuccess(String bill_refer) {
        mBankInfo.billRef = bill_refer;
        mView.onApplyPaySuccess(mBankInfo);

    }

    @Override
    public void getRealNameInfo() {
        mBindCardModel.fetchRealNameInfo();
    }

    @Override
    public void onRealNameInfoError(String error_code, String error_msg) {
        mView.onRealNameInfoError(error_code, error_msg);
    }

    @Override
    public void onRealNameInfoSuccess(BankInfo bankInfo) {
        mView.showRealName(bankInfo.realName, bankInfo.IDNo);
    }

    @Override
    public void updateSetting() {
        // The SHA-256 preference flag is set to true before the model's settings update is
        // requested.
        RPPreferenceManager.getInstance().setSHA256(true);
        mBindCardModel.updateSettings();
    }
}
