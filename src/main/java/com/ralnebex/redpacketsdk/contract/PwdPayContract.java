/*
 * Declares a view of callbacks for payment verification, bank payment, packet and transfer
 * sending, password errors and SMS prompts, and a presenter, generic in its view type, with seven
 * requests covering payment, SMS, settings, sending and status checks.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface PwdPayContract {
    interface View {

        void verifyPaySuccess(String serverOrderNum);

        void verifyPayError(String errorCode, String message);

        void applyPaySuccess(BankInfo info);

        void applyPayError(String errorCode, String message);

        /**
         * The send and transfer errors take an int errorCode, while the verify and apply errors
         * take a String.
         */
        void sendPacketError(int errorCode, String message);

        void sendTransferError(int errorCode, String message);

        void showPayPwdErrorDialog(int remainCount, String message);

        void showDeviceSmsDialog(String title, String tip);

        /**
         * Receives only the packet id as a String; the transfer counterpart receives a transfer
         * id.
         */
        void sendPacketToChat(String packetId);

        void sendTransferToChat(String transferId);
    }

    /**
     * Unlike SendPacketContract, payment here goes through verifyPay and applyPay, with no
     * getPayInfo.
     */
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 支付订单
         *
         * @param payInfo  支付信息
         * @param num      订单号{如果是余额或者面额的就传入验证码}(当面额无需密码时传入验证码)
         * @param memberId 用户memberId
         */
        void verifyPay(PayInfo payInfo, String num, String memberId);

        /**
         * 支付订单
         */
        void applyPay(BankInfo bankListInfo, String num);

        /**
         * 发送短信验证码
         */
        void sendSms();

        /**
         * 更新支付设置
         */
        void updateSetting();

        /**
         * 普通红包
         *
         * @param redPacketInfo 红包信息
         */
        void sendRedPacket(RedPacketInfo redPacketInfo);

        /**
         * 单人转账红包
         *
         * @param redPacketInfo 红包信息
         */
        void sendTransferPacket(RedPacketInfo redPacketInfo);

        /**
         * 检查发红包的状态
         */
        void checkRedPacketStatus(String redPacketId);
    }
}
