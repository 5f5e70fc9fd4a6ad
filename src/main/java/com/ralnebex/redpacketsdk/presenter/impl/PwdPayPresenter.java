/*
 * Runs paying and sending on the password-entry screen: recharging with a bank card, sending red
 * packets and transfers, and recovering from their errors. RedPacketPresenter performs every
 * request and reports back through the RedPacketView callbacks here. Sending takes two steps: an
 * id is generated and kept in mRedPacketId, then the packet or transfer is sent with that id. The
 * id is reused on retries until a send succeeds. mRedPacketInfo and mBankInfo hold the latest
 * request, so the callbacks can read amounts and the trade number and can attach the bill
 * reference.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import android.text.TextUtils;

import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.PwdPayContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.RedPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;

/**
 * @描述:支付输入密码页Presenter
 */

public class PwdPayPresenter extends BasePresenter<PwdPayContract.View> implements
        RedPacketPresenter.RedPacketView, PwdPayContract.Presenter<PwdPayContract.View> {

    private RedPacketPresenter mPwdPayModel;
    /**
     * Holds the last packet passed to sendRedPacket or sendTransferPacket. The error callbacks
     * read its tradeNo and amounts, so a send must start before those callbacks run.
     */
    private RedPacketInfo mRedPacketInfo;
    /**
     * Set by applyPay; onApplySuccess fills in billRef before handing it to the view.
     */
    private BankInfo mBankInfo;
    /**
     * The id from the last generation step. While it is non-empty, sends reuse it instead of
     * requesting a new one. Only a successful send or transfer with a non-empty id clears it.
     */
    private String mRedPacketId;
    private String error_network_send_red_packet_fail = "网络异常，红包发送失败，请稍后重试。";
    /**
     * String.format fills %1$s with the packet amount.
     */
    private String error_network_hint_packet = "网络异常，红包发送失败。支付的%1$s元已存入零钱，可下次发送时使用。";

    public PwdPayPresenter() {
        mPwdPayModel = new RedPacketPresenter();
        mPwdPayModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        mPwdPayModel.release();
    }

    @Override
    public void applyPay(BankInfo bankInfo, String payPwd) {
        mBankInfo = bankInfo;
        mPwdPayModel.recharge(bankInfo, payPwd);
    }

    @Override
    public void sendRedPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        // With no stored id, a new one is generated and sending continues in onGenerateIdSuccess.
        // Otherwise the earlier id is reused, so a retry sends under the same id.
        if (TextUtils.isEmpty(mRedPacketId)) {
            mPwdPayModel.generateId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mPwdPayModel.sendPacket(mRedPacketInfo);
        }
    }

    @Override
    public void sendTransferPacket(RedPacketInfo redPacketInfo) {
        mRedPacketInfo = redPacketInfo;
        if (TextUtils.isEmpty(mRedPacketId)) {
            // Transfers follow the same id rule, using generateTransferId and transfer.
            mPwdPayModel.generateTransferId();
        } else {
            mRedPacketInfo.redPacketId = mRedPacketId;
            mPwdPayModel.transfer(mRedPacketInfo);
        }
    }

    @Override
    public void verifyPay(PayInfo payInfo, String thirdOrderNo, String payPwd) {
        mPwdPayModel.verifyRecharge(payInfo, thirdOrderNo, payPwd);
    }

    @Override
    public void sendSms() {
        // Issues the model's changeDevice request; its result arrives in onSendSmsSuccess or
        // onSendSmsError.
        mPwdPayModel.changeDevice();
    }

    @Override
    public void updateSetting() {
        RPPreferenceManager.getInstance().setSHA256(true);
        mPwdPayModel.updateSettings();
    }

    @Override
    public void checkRedPacketStatus(String mRedPacketId) {
        // The parameter shadows the field of the same name; packetErrorHandling passes in the
        // field's value.
        mPwdPayModel.queryStatus(mRedPacketId);
    }

    @Override
    public void onGenerateIdSuccess(String redPacketId) {
        mRedPacketInfo.redPacketId = redPacketId;
        // The id is stored before sending, so a failed send can be retried, or its status queried,
        // under the same id.
        mRedPacketId = redPacketId;
        mPwdPayModel.sendPacket(mRedPacketInfo);
        // If the host has registered a send callback, it is also told the new id.
        if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
            RedPacket.getInstance().getRPSendPacketCallback().onGenerateRedPacketId(redPacketId);
        }
    }

    @Override
    public void onGenerateIdError(String code, String message) {
        int errorType;
        String errorMessage;
        // An empty tradeNo gives type 1013 with the plain failure text. Otherwise the type is 1011
        // and the amount is formatted into the hint; for example redPacketAmount "5.00" fills %1$s
        // with 5.00.
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            //零钱支付未生成tradeNo
            errorType = 1013;
            errorMessage = error_network_send_red_packet_fail;
        } else {
            errorType = 1011;
            errorMessage = String.format(error_network_hint_packet, mRedPacketInfo.redPacketAmount);
        }
        mView.sendPacketError(errorType, errorMessage);
    }

    @Override
    public void onGenerateTransferIdSuccess(String redPacketId) {
        mRedPacketInfo.redPacketId = redPacketId;
        mRedPacketId = redPacketId;
        mPwdPayModel.transfer(mRedPacketInfo);
    }

    @Override
    public void onGenerateTransferIdError(String code, String message) {
        int errorType;
        String errorMessage;
        if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
            //零钱支付未生成tradeNo
            errorType = 1013;
            errorMessage = "网络异常，转账发送失败，请稍后重试。";
        } else {
            errorType = 1011;
            errorMessage = String.format("网络异常，转账发送失败。支付的%1$s元已存入零钱，可下次发送时使用。", mRedPacketInfo.redPacketAmount);
        }
        mView.sendTransferError(errorType, errorMessage);
    }

    @Override
    public void onSendPacketSuccess(String redPacketId) {
        // Only a non-empty id notifies the view and clears mRedPacketId, which lets the next send
        // generate a fresh id.
        if (!TextUtils.isEmpty(redPacketId)) {
            mView.sendPacketToChat(redPacketId);
            mRedPacketId = null;
        }
    }

    @Override
    public void onSendPacketError(String code, String message) {
        if (!TextUtils.isEmpty(code)) {
            // An empty code is ignored. "3003" and "3005" show the password dialog with 1008 and
            // 1009, and "1021" reports 1012. "-100" queries the status of the stored id through
            // type 1014, "101" re-runs the device SMS request, and any other code reports 1011.
            switch (code) {
                case "3003":
                    mView.showPayPwdErrorDialog(1008, message);
                    break;
                case "3005":
                    mView.showPayPwdErrorDialog(1009, message);
                    break;
                case "1021":
                    packetErrorHandling(1012, message);
                    break;
                case "-100": //查询红包状态
                    packetErrorHandling(1014, message);
                    break;
                case "101": //设备不一致，重新获取短信
                    sendSms();
                    break;
                default:
                    packetErrorHandling(1011, message);
                    break;
            }
        }
    }

    @Override
    public void onTransferSuccess(String redPacketId) {
        if (!TextUtils.isEmpty(redPacketId)) {
            mView.sendTransferToChat(redPacketId);
            mRedPacketId = null;
        }
    }

    @Override
    public void onTransferError(String code, String message) {
        if (!TextUtils.isEmpty(code)) {
            // Transfers map codes the same way, except that "-100" has no status query and falls
            // to 1011, and errors go to sendTransferError.
            switch (code) {
                case "3003":
                    mView.showPayPwdErrorDialog(1008, message);
                    break;
                case "3005":
                    mView.showPayPwdErrorDialog(1009, message);
                    break;
                case "101": //设备不一致，重新获取短信
                    sendSms();
                    break;
                case "1021":
                    mView.sendTransferError(1012, message);
                    break;
                default:
                    mView.sendTransferError(1011, message);
                    break;
            }
        }
    }

    @Override
    public void onStatusSuccess(RedPacketInfo redPacketInfo) {
        // A successful status query sends the queried packet's id to the chat, just like a normal
        // send.
        mView.sendPacketToChat(redPacketInfo.redPacketId);
    }

    @Override
    public void onStatusError(String code, String message) {
        int errorType;
        String errorMessage;
        // Only "3011" chooses the message by tradeNo, as onGenerateIdError does, but formats
        // myAmount. Any other code, including an empty one, gives 1010 with the server message.
        if (!TextUtils.isEmpty(code) && code.equals("3011")) {
            if (TextUtils.isEmpty(mRedPacketInfo.tradeNo)) {
                //零钱支付未生成tradeNo
                errorType = 1013;
                errorMessage = error_network_send_red_packet_fail;
            } else {
                errorType = 1011;
                errorMessage = String.format(error_network_hint_packet, mRedPacketInfo.myAmount);
            }
        } else {
            errorType = 1010;
            errorMessage = message;
        }
        mView.sendPacketError(errorType, errorMessage);
    }

    @Override
    public void onSendSmsSuccess(String mobile, String maskedMobile) {
        mView.showDeviceSmsDialog(mobile, maskedMobile);
    }

    @Override
    public void onSendSmsError(String code, String message) {
        // The code must be non-null. "1025" maps to 1015, and every other code maps to 1010.
        if (code.equals("1025")) {
            mView.sendPacketError(1015, message);
        } else {
            mView.sendPacketError(1010, message);
        }
    }

    @Override
    public void onApplySuccess(String obj) {
        // The returned string becomes the card's bill reference, and the card goes back to the
        // view for the verification step.
        mBankInfo.billRef = obj;
        mView.applyPaySuccess(mBankInfo);
    }

    @Override
    public void onApplyError(String code, String message) {
        mView.applyPayError(code, message);
    }

    @Override
    public void onVerifySuccess(String thirdOrderNo) {
        mView.verifyPaySuccess(thirdOrderNo);
    }

    @Override
    public void onVerifyError(String code, String message) {
        mView.verifyPayError(code, message);
    }

    private void packetErrorHandling(int type, String message) {
        // Type 1014 queries the status of the stored id instead of reporting an error; every other
        // type goes to sendPacketError.
        if (type == 1014) {
            checkRedPacketStatus(mRedPacketId);
        } else {
            mView.sendPacketError(type, message);
        }
    }

}
