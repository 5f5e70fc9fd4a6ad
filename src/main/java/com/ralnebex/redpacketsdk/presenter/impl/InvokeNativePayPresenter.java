/*
 * Chooses how a red packet is paid and which payment dialog the view opens. getPayInfo stores the
 * amount and whether change may be used, then asks a WalletPresenter model for pay info.
 * onPayInfoSuccess marks which of AliPay and WxPay can cover the amount, then takes the no-card
 * path or the bound-card path. Each path sets payInfo.payType and opens a password, no-password,
 * add-card or tip dialog. A recent pay type saved in RPPreferenceManager, when recorded, replaces
 * the payModeList order.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.WalletPresenter;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.InvokeNativePayContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;

public class InvokeNativePayPresenter extends BasePresenter<InvokeNativePayContract.View> implements WalletPresenter.WalletView, InvokeNativePayContract.Presenter<InvokeNativePayContract.View> {

    private WalletPresenter mInvokeNativePayModel;

    /**
     * Whether change may be used, as given to the latest getPayInfo call.
     */
    private boolean mIsChangeSupported;
    private RedPacketInfo mRedPacketInfo;

    public InvokeNativePayPresenter() {
        mInvokeNativePayModel = new WalletPresenter();
        mInvokeNativePayModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mInvokeNativePayModel.detachView();
    }

    @Override
    public void onPayInfoError(String error_code, String error_msg) {
        mView.showPayInfoError(error_code, error_msg);
    }

    /**
     * getPayInfo must have run first so that mRedPacketInfo is set. Any exception here, such as a
     * non-numeric amount in Double.valueOf, is caught and reported through showPayInfoError.
     */
    @Override
    public void onPayInfoSuccess(PayInfo payInfo) {
        try {
            double redPacketAmount = Double.valueOf(mRedPacketInfo.redPacketAmount);
            double changeBalance = payInfo.balance;
            boolean isBindCard = payInfo.isBindCard;
            ArrayList<PayTypeInfo> bankInfoList = payInfo.bankInfoList;
            // Runs before every choice below, because each dialog path reads the AliPay and WxPay
            // availability flags set here.
            getPayMode(payInfo, redPacketAmount);
            // When the single-payment remaining limit is below the amount, tip 1005 is shown and
            // no method is chosen.
            if (payInfo.singleRemain < redPacketAmount) {
                mView.showPayTipDialog(1005, payInfo);
            } else {
                // Cleared first so that the bound-card path selects change (type 0) only where the
                // branch below sets this true.
                payInfo.isChangeAvailable = false;
                payInfo.isChangeSupported = mIsChangeSupported;
                // Without change support, the choice depends only on whether a card is bound, and
                // the add-card dialog gets -1 as its change state.
                if (!mIsChangeSupported) {
                    if (!isBindCard) {
                        showNoBindCardDialog(payInfo, mRedPacketInfo, -1);
                    } else {// 银行卡支付
                        // 查询默认支付方式，显示输入框
                        showBindCardDialog(payInfo, redPacketAmount, bankInfoList);
                    }
                } else {
                    if (changeBalance == 0 || (redPacketAmount > changeBalance)) {
                        payInfo.isChangeAvailable = false;
                        if (!isBindCard) {
                            // Tells the add-card dialog about the balance. Amount 50 with balance
                            // 20 gives 1, balance 0 gives 0, and a negative balance gives -1.
                            int available = -1;
                            if (redPacketAmount > changeBalance && changeBalance > 0) {
                                available = 1;
                            } else if (changeBalance != 0) {
                                available = -1;
                            } else
                                available = 0;

                            showNoBindCardDialog(payInfo, mRedPacketInfo, available);
                        } else {
                            showBindCardDialog(payInfo, redPacketAmount, bankInfoList);
                        }
                    } else {
                        // Change covers the amount, so type 0 is set and showBindCardDialog keeps
                        // it.
                        payInfo.isChangeAvailable = true;
                        payInfo.payType = 0;
                        // With a password, a bound card goes through card selection and no card
                        // opens the password dialog. Without a password, the no-password dialog
                        // opens, with its prompt flag set when remain is below the amount.
                        if (payInfo.hasPwd) {
                            if (isBindCard) {
                                showBindCardDialog(payInfo, redPacketAmount, bankInfoList);
                            } else {
                                mView.showPwdDialog(mRedPacketInfo, payInfo);
                            }
                        } else {
                            // 设置提示
                            payInfo.isShowNoPwdPrompt = payInfo.remain < redPacketAmount;
                            mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The view receives the exception message behind a fixed prefix, so a failure still
            // ends in an error callback.
            e.printStackTrace();
            mView.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }

    /**
     * Used when no card is bound. With no recent type recorded, the first payModeList entry that
     * is an available AliPay (type 3) or WxPay (type 4) opens the no-password dialog, and JdPay
     * entries are passed over. A null or empty list falls back to AliPay, then WxPay. With a
     * recorded type, only that type is tried. When nothing fits, the add-card dialog opens with
     * changeAvailable.
     */
    private void showNoBindCardDialog(PayInfo payInfo, RedPacketInfo redPacketInfo, int changeAvailable) {
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) { // 没有设置记录
            ArrayList<String> payModeList = payInfo.payModeList;
            if (payModeList != null && payModeList.size() > 0) {
                boolean shown = false;
                for (int i = 0; i < payModeList.size(); i++) {
                    if (payModeList.get(i).equals("JdPay")) {
                        continue;
                    }
                    if (payInfo.isAliPayAvailable &&
                            payModeList.get(i).equals("AliPay")) {
                        payInfo.payType = 3;
                        mView.showNoPwdDialog(redPacketInfo, payInfo);
                        shown = true;
                        break;
                    } else if (payInfo.isWxPayAvailable &&
                            payModeList.get(i).equals("WxPay")) {
                        payInfo.payType = 4;
                        mView.showNoPwdDialog(redPacketInfo, payInfo);
                        shown = true;
                        break;
                    }
                }
                // Here the add-card dialog is shown when no list entry was taken.
                if (!shown) {
                    mView.showAddCardPayDialog(redPacketInfo, payInfo, changeAvailable);
                }

            } else {
                if (payInfo.isAliPayAvailable) {
                    payInfo.payType = 3;
                    mView.showNoPwdDialog(redPacketInfo, payInfo);
                } else if (payInfo.isWxPayAvailable) {
                    payInfo.payType = 4;
                    mView.showNoPwdDialog(redPacketInfo, payInfo);
                } else {
                    mView.showAddCardPayDialog(redPacketInfo, payInfo, changeAvailable );
                }
            }
        } else {
            if (RPPreferenceManager.getInstance().getRecentPayType() == 4 && payInfo.isWxPayAvailable) {
                payInfo.payType = 4;
                mView.showNoPwdDialog(redPacketInfo, payInfo);
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 3 && payInfo.isAliPayAvailable) {
                payInfo.payType = 3;
                mView.showNoPwdDialog(redPacketInfo, payInfo);
            } else {
                mView.showAddCardPayDialog(redPacketInfo, payInfo, changeAvailable);
            }
        }
    }

    /**
     * Sets the availability flags only for supported channels. A remaining limit of zero or below
     * the amount makes a channel unavailable: aliPayRemain "30" for an amount of 50 gives false,
     * and "100" gives true. Unsupported channels keep whatever flag payInfo already had.
     */
    private void getPayMode(PayInfo payInfo, double redPacketAmount) {
        if (payInfo.isAliPaySupported) {
            double aliPayRemain = Double.valueOf(payInfo.aliPayRemain);
            if (aliPayRemain == 0 || aliPayRemain < redPacketAmount) {
                payInfo.isAliPayAvailable = false;
            } else {
                payInfo.isAliPayAvailable = true;
            }
        }

        if (payInfo.isWxPaySupported) {
            double wxPayRemain = Double.valueOf(payInfo.wxPayRemain);
            if (wxPayRemain == 0 || wxPayRemain < redPacketAmount) {
                payInfo.isWxPayAvailable = false;
            } else {
                payInfo.isWxPayAvailable = true;
            }
        }
    }

    /**
     * Used when a card is bound. Without a recorded recent type, change wins if available.
     * Otherwise the first payModeList entry that is an available AliPay, an available WxPay, or
     * JdPay (type 1) is used. A null or empty list falls back to AliPay, then WxPay, then type 1.
     * With a recorded type, change still comes first, then the recorded WxPay or AliPay if
     * available, else type 1.
     */
    private void showBindCardDialog(PayInfo payInfo, double redPacketAmount, ArrayList<PayTypeInfo> bankInfoList) {
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) { // 没有设置记录
            if (payInfo.isChangeAvailable) {
                payInfo.payType = 0;
                bankCardWrapper(payInfo, redPacketAmount, bankInfoList);
            } else {
                ArrayList<String> payModeList = payInfo.payModeList;
                if (payModeList != null && payModeList.size() > 0) {
                    for (int i = 0; i < payModeList.size(); i++) {
                        String payMode = payModeList.get(i);
                        if (payInfo.isAliPayAvailable && payMode.equals("AliPay")) {
                            payInfo.payType = 3;
                            bankCardWrapper(payInfo, redPacketAmount, bankInfoList);
                            break;
                        } else if (payInfo.isWxPayAvailable && payMode.equals("WxPay")) {
                            payInfo.payType = 4;
                            bankCardWrapper(payInfo, redPacketAmount, bankInfoList);
                            break;
                        } else if (payMode.equals("JdPay")) {
                            payInfo.payType = 1;
                            bankCardWrapper(payInfo, redPacketAmount, bankInfoList);
                            break;
                        }
                    }
                } else {
                    if (payInfo.isAliPayAvailable) {
                        payInfo.payType = 3;
                    } else if (payInfo.isWxPayAvailable) {
                        payInfo.payType = 4;
                    } else {
                        payInfo.payType = 1;
                    }
                    bankCardWrapper(payInfo, redPacketAmount, bankInfoList);
                }
            }
        } else {
            if (payInfo.isChangeAvailable) {
                payInfo.payType = 0;
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 4 && payInfo.isWxPayAvailable) {
                payInfo.payType = 4;
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 3 && payInfo.isAliPayAvailable) {
                payInfo.payType = 3;
            } else {
                payInfo.payType = 1;
            }
            bankCardWrapper(payInfo, redPacketAmount, bankInfoList);
        }

    }

    /**
     * Marks each card by whether its daily limit covers the amount, and rebuilds bankInfoList in
     * the same order. With limits 20, 80 and 100 for an amount of 50, the first card is
     * unavailable and maxJdAvailable rises to 20 if it was lower. The other two cards are
     * available, and index becomes 1, the first usable card.
     */
    private void bankCardWrapper(PayInfo payInfo, double redPacketAmount, ArrayList<PayTypeInfo> bankInfoList) {
        ArrayList<PayTypeInfo> cardList = new ArrayList<PayTypeInfo>();
        int index = -1;
        for (int i = 0, size = bankInfoList.size(); i < size; i++) {
            PayTypeInfo manager = bankInfoList.get(i);
            double singleDayLimit = Double.valueOf(manager.singleDayLimit);
            // 如果限额不足
            if (singleDayLimit < redPacketAmount) {
                if (singleDayLimit > payInfo.maxJdAvailable) {
                    payInfo.maxJdAvailable = singleDayLimit;
                }
                manager.jdAvailable = false;
            } else {
                manager.jdAvailable = true;
                if (index == -1) {
                    index = i;
                }
            }
            cardList.add(manager);
        }
        payInfo.bankInfoList = cardList;
        // Only type 1 needs a card; other types go straight to showPayDialog.
        if (payInfo.payType == 1) {
            // No card covers the amount, so AliPay and then WxPay are tried before tip 1003.
            if (index == -1) {
                if (payInfo.isAliPayAvailable) {
                    payInfo.payType = 3;
                    mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                } else if (payInfo.isWxPayAvailable) {
                    payInfo.payType = 4;
                    mView.showNoPwdDialog(mRedPacketInfo, payInfo);
                } else {
                    mView.showPayTipDialog(1003, payInfo);
                }
            } else {
                // The first usable card's phone, bank, suffix and id are copied onto payInfo for
                // the password dialog.
                payInfo.phoneNo = bankInfoList.get(index).phoneNo;
                payInfo.bankName = bankInfoList.get(index).bankName;
                payInfo.cardSuffix = bankInfoList.get(index).cardSuffix;
                payInfo.bankCardId = bankInfoList.get(index).bankCardId;
                mView.showPwdDialog(mRedPacketInfo, payInfo);
            }
        } else {
            showPayDialog(mRedPacketInfo, payInfo);
        }
    }

    private void showPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Type 0 opens the password dialog, and types 3 and 4 open the no-password dialog; any
        // other type opens nothing.
        switch (payInfo.payType) {
            // 余额
            case 0:
                mView.showPwdDialog(redPacketInfo, payInfo);
                break;
            case 3:
            case 4:
                mView.showNoPwdDialog(redPacketInfo, payInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a new RedPacketInfo and sets both fields before the fetch, so the callback
     * sees the values of the latest call.
     */
    @Override
    public void getPayInfo(String redPacketAmount, boolean isChangeSupported) {
        mRedPacketInfo = new RedPacketInfo();
        mRedPacketInfo.redPacketAmount = redPacketAmount;
        mIsChangeSupported = isChangeSupported;
        mInvokeNativePayModel.fetchPayInfo();
    }


}
