/*
 * Decides which recharge dialog the view shows for an entered amount. getRechargeInfo stores the
 * amount string and asks the RechargePresenter2 model to fetch the wallet. The model answers
 * through onRechargeSuccess or onRechargeError, because the constructor registers this presenter
 * as its listener. On success, the amount is checked against the single-recharge remainder and
 * then against each bound card's daily limit. The first card that can cover the amount has its
 * details copied onto the PayInfo before it goes to the view, so getRechargeInfo must run before
 * the success callback.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RechargeContract;
import com.ralnebex.redpacketsdk.presenter.redpacket.RechargePresenter2;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class RechargePresenter extends BasePresenter<RechargeContract.View>
        implements RechargePresenter2.RechargeView, RechargeContract.Presenter<RechargeContract.View> {

    private RechargePresenter2 mRechargeModel;
    /**
     * Amount string from the latest getRechargeInfo call; it is parsed with Double.valueOf in
     * onRechargeSuccess, so a non-numeric value throws there.
     */
    private String mRechargeAmount;

    public RechargePresenter() {
        mRechargeModel = new RechargePresenter2();
        mRechargeModel.setListener(this);
    }

    @Override
    public void detach(boolean destroyModel) {
        super.detach(destroyModel);
        // The model is released on every detach, whatever destroyModel is.
        mRechargeModel.release();
    }

    @Override
    public void getRechargeInfo(String amount) {
        mRechargeAmount = amount;
        mRechargeModel.fetchWallet();
    }

    @Override
    public void onRechargeSuccess(PayInfo data) {
        double amountDouble = Double.valueOf(mRechargeAmount);
        double remainDouble = data.singleRemain;
        boolean isBinded = data.isBindCard;
        ArrayList<PayTypeInfo> bankList = data.bankInfoList;
        int bankId = -1;
        // The flag is set before any branch, so every dialog shown below receives it.
        data.isRecharge = true;
        // Example: remainder 50 and amount 100 give tip code 1005, and the cards are never
        // examined.
        if (remainDouble < amountDouble) {
            mView.showPayTipDialog(1005, data);
        } else {
            RedPacketInfo info = new RedPacketInfo();
            info.redPacketAmount = mRechargeAmount;
            if (!isBinded) {
                mView.showAddCardDialog(info, data);
            } else {
                ArrayList<PayTypeInfo> previewBankInfoList = new ArrayList<>();
                int size = bankList.size();
                data.payType = 1;
                // Example: limits 50, 200 and 500 with amount 100 flag the cards false, true,
                // true, raise maxJdAvailable to 50 if it was lower, and set bankId to 1.
                for (int i = 0; i < size; i++) {
                    PayTypeInfo bankInfo = bankList.get(i);
                    String singleLimit = bankInfo.singleDayLimit;
                    double singleLimitDouble = Double.valueOf(singleLimit);
                    if (singleLimitDouble < amountDouble) {
                        if (singleLimitDouble > data.maxJdAvailable) {
                            data.maxJdAvailable = singleLimitDouble;
                        }
                        bankInfo.jdAvailable = false;
                    } else {
                        bankInfo.jdAvailable = true;
                        if (bankId == -1) {
                            bankId = i;
                        }
                    }
                    previewBankInfoList.add(bankInfo);
                }
                data.bankInfoList = previewBankInfoList;
                data.isAliPaySupported = false;
                data.isChangeSupported = false;
                // Code 1003 is shown when no card covers the amount.
                if (bankId == -1) {
                    mView.showPayTipDialog(1003, data);
                } else if (bankId >= 0 && bankId < bankList.size()) {
                    data.phoneNo = bankList.get(bankId).phoneNo;
                    data.bankName = bankList.get(bankId).bankName;
                    data.cardSuffix = bankList.get(bankId).cardSuffix;
                    data.bankCardId = bankList.get(bankId).bankCardId;
                    mView.showRechargeDialog(info, data);
                }
            }
        }
    }

    @Override
    public void onRechargeError(String errorCode, String errorMessage) {
        mView.onRechargeCardError(errorCode, errorMessage);
    }
}
