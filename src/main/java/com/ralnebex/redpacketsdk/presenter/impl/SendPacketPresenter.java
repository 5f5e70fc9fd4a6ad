/*
 * Drives sending a red packet or a transfer: it reads the wallet, picks a payment type and dialog,
 * obtains an id, sends, and maps failures to view error codes. getPayInfo or getTransferInfo
 * stores the RedPacketInfo and fetches the wallet. onPayInfoSuccess checks the limits and balance,
 * then routes through showNoBindCardDialog or showBindCardDialog, and from there through
 * bankCardWrapper and showPayDialog. sendRedPacket and sendTransferPacket ask for an id only when
 * mRedPacketId is empty, so retries reuse one id until a success callback clears it.
 * mRedPacketInfo is shared by every callback, so a get or send call must set it first.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.SendPacketContract;
import com.ralnebex.redpacketsdk.presenter.redpacket.RedPacketApiModel;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

import java.util.ArrayList;

public class SendPacketPresenter extends BasePresenter<SendPacketContract.View>
        implements RedPacketApiModel.RedPacketListener, SendPacketContract.Presenter<SendPacketContract.View> {
    private RedPacketApiModel mSendPacketModel;
    /**
     * Request in progress; each entry method sets it and the model callbacks read it.
     */
    private RedPacketInfo mRedPacketInfo;
    /**
     * Id of the packet or transfer being sent; when it is empty, the next send asks the model for
     * a new one.
     */
    private String mRedPacketId;
    /**
     * Set only by getTransferInfo and never reset, so later onPayInfoSuccess calls on this
     * instance check transfer limits.
     */
    private boolean isTransfer = false;
    /**
     * Messages passed to sendPacketError; the second is a format string whose first argument is
     * the amount.
     */
    private String error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。";
    private String error_network_hint_money = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    public SendPacketPresenter() {
        mSendPacketModel = new RedPacketApiModel();
        mSendPacketModel.setListener(this);
    }

    @Override
    public void detach(boolean destroyModel) {
        super.detach(destroyModel);
        // The model is released on every detach, whatever destroyModel is.
        mSendPacketModel.release();
    }

    @Override
    public void getPayInfo(RedPacketInfo redPacketInfo) {
        this.mRedPacketInfo = redPacketInfo;
        mSendPacketModel.getWallet();
    }

    @Override
    public void getTransferInfo(RedPacketInfo redPacketInfo) {
        isTransfer = true;
        this.mRedPacketInfo = redPacketInfo;
        mSendPacketModel.getWallet();
    }

    @Override
    public void sendRedPacket(RedPacketInfo redPacketInfo) {
        this.mRedPacketInfo = redPacketInfo;
        // An id is requested only when none is held. It is cleared only in onSendPacketSuccess and
        // onStatusSuccess, so every send attempt before that reuses it.
        if (TextUtils.isEmpty(mRedPacketId)) {
            mSendPacketModel.generateId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mSendPacketModel.sendPacket(mRedPacketInfo);
        }
    }

    @Override
    public void checkRedPacketStatus(String redPacketId) {
        mSendPacketModel.queryStatus(redPacketId);
    }

    @Override
    public void sendSms() {
        mSendPacketModel.requestDeviceChange();
    }

    @Override
    public void onPayInfoSuccess(PayInfo data) {
        try {
            // A non-numeric amount throws here and is reported by the catch below through
            // showPayInfoError.
            double amountDouble = Double.valueOf(mRedPacketInfo.redPacketAmount);
            double balanceDouble = data.balance;
            boolean isBinded = data.isBindCard;
            ArrayList<PayTypeInfo> bankList = data.bankInfoList;
            // Runs first so the availability flags for payType 3 and 4 are set before either
            // dialog path reads them.
            getPayMode(data, amountDouble);
            // Transfers are checked against transferRemain and packets against singleRemain. Zero
            // gives tip 1006 and a remainder below the amount gives 1005, and either one ends the
            // flow. Example: singleRemain 20 with amount 50 shows 1005.
            if (isTransfer) {
                data.isTransfer = true;
                if (data.transferRemain == 0) {
                    mView.showPayTipDialog(1006, data);
                    return;
                } else if (data.transferRemain < amountDouble) {
                    mView.showPayTipDialog(1005, data);
                    return;
                }
            } else if (data.singleRemain == 0) {
                mView.showPayTipDialog(1006, data);
                return;
            } else if (data.singleRemain < amountDouble) {
                mView.showPayTipDialog(1005, data);
                return;
            }
            // Example: balance 30 and amount 50 mark change as unavailable; with no bound card
            // bankId becomes 1, and with balance 0 it would be 0.
            if (balanceDouble == 0 || amountDouble > balanceDouble) {
                data.isChangeAvailable = false;
                if (!isBinded) {
                    int bankId;
                    if (amountDouble > balanceDouble && balanceDouble > 0) {
                        bankId = 1;
                    } else if (balanceDouble == 0) {
                        bankId = 0;
                    } else {
                        bankId = -1;
                    }
                    showNoBindCardDialog(data, mRedPacketInfo, bankId);
                } else {
                    showBindCardDialog(data, amountDouble, bankList);
                }
            } else {
                // The balance covers the amount, so change (payType 0) is chosen.
                data.isChangeAvailable = true;
                data.payType = 0;
                // With a password and a bound card the flow still goes through showBindCardDialog.
                // isChangeAvailable keeps payType 0 there, so after the card list is rebuilt it
                // ends at showPwdDialog.
                if (data.hasPwd) {
                    if (!isBinded) {
                        mView.showPwdDialog(mRedPacketInfo, data);
                    } else {
                        showBindCardDialog(data, amountDouble, bankList);
                    }
                } else {
                    // Example: remain 20 and amount 50 set isShowNoPwdPrompt to true.
                    if (data.remain < amountDouble) {
                        data.isShowNoPwdPrompt = true;
                    } else {
                        data.isShowNoPwdPrompt = false;
                    }
                    mView.showNoPwdDialog(mRedPacketInfo, data);
                }
            }
        } catch (Exception e) {
            // Any exception in the routing above, such as an unparsable amount or remainder,
            // becomes a showPayInfoError call.
            e.printStackTrace();
            mView.showPayInfoError("exception error :", "exception error :" + e.getMessage());
        }
    }

    @Override
    public void onTransferSuccess(String transRecordId) {
        // An empty record id is ignored, so mRedPacketId stays set for a retry.
        if (!TextUtils.isEmpty(transRecordId)) {
            mView.sendTransferToChat(transRecordId);
            mRedPacketId = null;
        }
    }

    @Override
    public void onTransferError(String errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorCode)) {
            // Code 101 starts device SMS verification, 3003 and 3005 map to password dialogs 1008
            // and 1009, 1021 maps to 1012 and any other code to 1011. An empty code shows nothing.
            switch (errorCode) {
                case "101":
                    sendSms();
                    return;
                case "3003":
                    mView.showPayPwdErrorDialog(1008, errorMessage);
                    return;
                case "3005":
                    mView.showPayPwdErrorDialog(1009, errorMessage);
                    return;
                case "1021":
                    mView.sendTransferError(1012, errorMessage);
                    return;
                default:
                    break;
            }
            mView.sendTransferError(1011, errorMessage);
        }
    }

    @Override
    public void onGenerateTransferIdSuccess(String tradeNo) {
        // The id is stored in both places so that a retried sendTransferPacket reuses it.
        mRedPacketInfo.redPacketId = tradeNo;
        mRedPacketId = tradeNo;
        mSendPacketModel.transfer(mRedPacketInfo);
    }

    @Override
    public void sendTransferPacket(RedPacketInfo redPacketInfo) {
        this.mRedPacketInfo = redPacketInfo;
        if (TextUtils.isEmpty(mRedPacketId)) {
            mSendPacketModel.generateTransferId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mSendPacketModel.transfer(mRedPacketInfo);
        }
    }

    @Override
    public void onGenerateTransferIdError(String errorCode, String errorMessage) {
        String errorTip;
        int error;
        // An empty tradeNo gives code 1013 and a plain retry message. Otherwise the code is 1011
        // and the message is formatted with redPacketAmount.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            error = 1013;
            errorTip = "网络异常，转账发送失败，请稍后重试。";
        } else {
            error = 1011;
            errorTip = String.format("网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。", mRedPacketInfo.redPacketAmount);
        }
        mView.sendTransferError(error, errorTip);
    }

    @Override
    public void onSendPacketSuccess(String redPacketId) {
        // Only a non-empty id is posted and clears mRedPacketId, as in onTransferSuccess.
        if (!TextUtils.isEmpty(redPacketId)) {
            mView.sendPacketToChat(redPacketId);
            mRedPacketId = null;
        }
    }

    @Override
    public void onPayInfoError(String errorCode, String errorMessage) {
        mView.showPayInfoError(errorCode, errorMessage);
    }

    @Override
    public void onStatusSuccess(RedPacketInfo data) {
        // The status query confirmed the packet, so it is posted to the chat and the held id is
        // cleared, as on a send success.
        mView.sendPacketToChat(data.redPacketId);
        mRedPacketId = null;
    }

    @Override
    public void onStatusError(String errorCode, String errorMessage) {
        String errorTip;
        int error;
        // Only code 3011 gets the network messages, choosing 1013 or 1011 by tradeNo and
        // formatting with myAmount. Every other code passes the server message with 1010.
        if (!TextUtils.isEmpty(errorCode) && errorCode.equals("3011")) {
            if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                error = 1013;
                errorTip = error_network_send_red_packet_fail;
            } else {
                error = 1011;
                errorTip = String.format(error_network_hint_money, mRedPacketInfo.myAmount);
            }
        } else {
            error = 1010;
            errorTip = errorMessage;
        }
        mView.sendPacketError(error, errorTip);
    }

    @Override
    public void onSendSmsSuccess(String deviceMobile, String privateKey) {
        mView.showDeviceSmsDialog(deviceMobile, privateKey);
    }

    @Override
    public void onSendSmsError(String errorCode, String errorMessage) {
        // Code 1025 maps to 1015 and every other code to 1010.
        if (errorCode.equals("1025")) {
            mView.sendPacketError(1015, errorMessage);
        } else {
            mView.sendPacketError(1010, errorMessage);

        }
    }

    @Override
    public void onSendPacketError(String errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorCode)) {
            // The mapping matches onTransferError, except that 1021, -100 and the default go
            // through packetErrorHandling, where -100 (1014) queries the packet status instead of
            // showing an error.
            switch (errorCode) {
                case "101":
                    //显示发送短信
                    sendSms();
                    return;
                case "3003":
                    mView.showPayPwdErrorDialog(1008, errorMessage);
                    return;
                case "3005":
                    mView.showPayPwdErrorDialog(1009, errorMessage);
                    return;
                case "1021":
                    packetErrorHandling(1012, errorMessage);
                    return;
                case "-100":
                    packetErrorHandling(1014, errorMessage);
                    return;
                default:
                    break;
            }
            packetErrorHandling(1011, errorMessage);
        }
    }

    @Override
    public void sendStatistics() {
        mSendPacketModel.trackPageView();
    }

    @Override
    public void onGenerateIdSuccess(String tradeNo) {
        mRedPacketInfo.redPacketId = tradeNo;
        mRedPacketId = tradeNo;
        mSendPacketModel.sendPacket(mRedPacketInfo);
        // When a send-packet callback is registered on the RedPacket singleton, it is told the new
        // id after the send request is issued.
        if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
            RedPacket.getInstance().getRPSendPacketCallback().onGenerateRedPacketId(tradeNo);
        }
    }

    @Override
    public void onGenerateIdError(String errorCode, String errorMessage) {
        String errorTip;
        int error;
        // Same choice as onGenerateTransferIdError, using the red packet messages.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            error = 1013;
            errorTip = error_network_send_red_packet_fail;
        } else {
            error = 1011;
            errorTip = String.format(error_network_hint_money, mRedPacketInfo.redPacketAmount);
        }
        mView.sendPacketError(error, errorTip);
    }

    /**
     * 获取支持的支付方式
     */
    private void getPayMode(PayInfo packetInfo, double redPacketAmount) {
        // A method is available when its remainder is non-zero and not below the amount. Example:
        // remainder 100 with amount 50 gives true, and 30 gives false. The remainders are strings
        // parsed here, so a non-numeric one ends in onPayInfoSuccess's catch.
        if (packetInfo.isAliPaySupported) {
            double aliPayRemain = Double.valueOf(packetInfo.aliPayRemain);
            packetInfo.isAliPayAvailable = aliPayRemain != 0 && !(aliPayRemain < redPacketAmount);
        }
        if (packetInfo.isWxPaySupported) {
            double wxPayRemain = Double.valueOf(packetInfo.wxPayRemain);
            packetInfo.isWxPayAvailable = wxPayRemain != 0 && !(wxPayRemain < redPacketAmount);
        }
    }

    /**
     * 异常处理
     */
    private void packetErrorHandling(int error, String errorMessage) {
        switch (error) {
            case 1014:
                //查询红包状态
                checkRedPacketStatus(mRedPacketId);
                break;
            default:
                mView.sendPacketError(error, errorMessage);
                break;
        }

    }

    /**
     * 显示绑定银行卡流程的对话框
     */
    private void showBindCardDialog(PayInfo data, double amountDouble, ArrayList<PayTypeInfo> bankList) {
        // A stored recent type of -1 means no earlier choice, so the default order applies. Change
        // comes first when it is available. Otherwise the first payModeList entry whose method is
        // available wins, and the card key is always accepted. With no list the order is 3, then
        // 4, then card payment 1.
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) {
            //此时显示默认方案
            if (data.isChangeAvailable) {
                data.payType = 0;
                bankCardWrapper(data, amountDouble, bankList);
            } else {
                //显示默认方案
                ArrayList<String> payModeList = data.payModeList;
                if (payModeList != null && payModeList.size() > 0) {
                    for (int i = 0; i < payModeList.size(); i++) {
                        String key = payModeList.get(i);
                        if (data.isAliPayAvailable && key.equals("AliPay")) {
                            data.payType = 3;
                            bankCardWrapper(data, amountDouble, bankList);
                            break;
                        }
                        if (data.isWxPayAvailable && key.equals("WxPay")) {
                            data.payType = 4;
                            bankCardWrapper(data, amountDouble, bankList);
                            break;
                        }
                        if (key.equals("JdPay")) {
                            data.payType = 1;
                            bankCardWrapper(data, amountDouble, bankList);
                            break;
                        }
                    }
                } else {
                    if (data.isAliPayAvailable) {
                        data.payType = 3;
                    } else if (data.isWxPayAvailable) {
                        data.payType = 4;
                    } else {
                        data.payType = 1;
                    }
                    bankCardWrapper(data, amountDouble, bankList);
                }
            }
        } else {
            //此时显示上一次方案
            if (data.isChangeAvailable) {
                // An earlier choice is kept only while it can still be used: change first, then 4
                // or 3 if it matches the stored type and is available, otherwise card payment.
                data.payType = 0;
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 4 && data.isWxPayAvailable) {
                data.payType = 4;
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 3 && data.isAliPayAvailable) {
                data.payType = 3;
            } else {
                data.payType = 1;
            }
            bankCardWrapper(data, amountDouble, bankList);
        }
    }

    /**
     * 显示银行卡
     */
    private void bankCardWrapper(PayInfo data, double amountDouble, ArrayList<PayTypeInfo> bankList) {
        // Rebuilds the card list with per-card availability, as in the recharge flow. Cards whose
        // singleDayLimit is below the amount are marked unavailable and raise maxJdAvailable, and
        // bankId is the first card that covers the amount.
        ArrayList<PayTypeInfo> previewBankInfoList = new ArrayList<>();
        int size = bankList.size();
        int bankId = -1;
        for (int i = 0; i < size; i++) {
            PayTypeInfo bankInfo = bankList.get(i);
            double singleLimitDouble = Double.valueOf(bankInfo.singleDayLimit);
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
        // Card payment with no covering card falls back to 3 or 4 when available, and to tip 1003
        // otherwise. When a card covers the amount, its details are copied onto data; for example,
        // limits 50 and 200 with amount 100 pick the second card.
        if (data.payType == 1) {
            if (bankId == -1) {
                if (data.isAliPayAvailable) {
                    data.payType = 3;
                    mView.showNoPwdDialog(mRedPacketInfo, data);
                } else if (data.isWxPayAvailable) {
                    data.payType = 4;
                    mView.showNoPwdDialog(mRedPacketInfo, data);
                } else {
                    mView.showPayTipDialog(1003, data);
                }
            } else {
                data.phoneNo = bankList.get(bankId).phoneNo;
                data.bankName = bankList.get(bankId).bankName;
                data.cardSuffix = bankList.get(bankId).cardSuffix;
                data.bankCardId = bankList.get(bankId).bankCardId;
                mView.showPwdDialog(mRedPacketInfo, data);
            }
        } else {
            showPayDialog(mRedPacketInfo, data);
        }
    }

    /**
     * 显示未绑定银行卡流程的对话框
     */
    private void showNoBindCardDialog(PayInfo data, RedPacketInfo redPacketInfo, int bankId) {
        // Same preference rule as showBindCardDialog, but with no card bound only payType 3 or 4
        // can be chosen. When neither is chosen, showAddCardPayDialog receives the bankId passed
        // in from onPayInfoSuccess.
        if (RPPreferenceManager.getInstance().getRecentPayType() == -1) {
            ArrayList<String> payModeList = data.payModeList;
            // JdPay entries are skipped because no card is bound. When no entry is taken, the
            // add-card dialog gets bankId.
            if (payModeList != null && payModeList.size() > 0) {
                boolean shown = false;
                for (int i = 0; i < payModeList.size(); i++) {
                    if (payModeList.get(i).equals("JdPay")) {
                        continue;
                    }
                    if (data.isAliPayAvailable && payModeList.get(i).equals("AliPay")) {
                        data.payType = 3;
                        mView.showNoPwdDialog(redPacketInfo, data);
                        shown = true;
                        break;
                    }
                    if (data.isWxPayAvailable && payModeList.get(i).equals("WxPay")) {
                        data.payType = 4;
                        mView.showNoPwdDialog(redPacketInfo, data);
                        shown = true;
                        break;
                    }
                }
                if (!shown) {
                    mView.showAddCardPayDialog(redPacketInfo, data, bankId);
                }
            } else {
                if (data.isAliPayAvailable) {
                    data.payType = 3;
                    mView.showNoPwdDialog(redPacketInfo, data);
                } else if (data.isWxPayAvailable) {
                    data.payType = 4;
                    mView.showNoPwdDialog(redPacketInfo, data);
                } else {
                    mView.showAddCardPayDialog(redPacketInfo, data, bankId);
                }
            }
        } else {
            if (RPPreferenceManager.getInstance().getRecentPayType() == 4 && data.isWxPayAvailable) {
                data.payType = 4;
                mView.showNoPwdDialog(redPacketInfo, data);
            } else if (RPPreferenceManager.getInstance().getRecentPayType() == 3 && data.isAliPayAvailable) {
                data.payType = 3;
                mView.showNoPwdDialog(redPacketInfo, data);
            } else {
                mView.showAddCardPayDialog(redPacketInfo, data, bankId);

            }
        }
    }

    /**
     * 分发支付对话框
     */
    private void showPayDialog(RedPacketInfo redPacketInfo, PayInfo data) {
        // Type 0 opens the password dialog and 3 or 4 the no-password dialog; card type 1 never
        // reaches here, since bankCardWrapper handles it first.
        switch (data.payType) {
            case 0:
                mView.showPwdDialog(redPacketInfo, data);
                break;
            case 3:
            case 4:
                mView.showNoPwdDialog(redPacketInfo, data);
                break;
            default:
                break;
        }
    }
}
