/*
 * Declares a view that merges the dialog callbacks of InvokeNativePayContract with the send,
 * transfer, password-error and SMS callbacks of PwdPayContract, and a presenter, generic in its
 * view type, with seven requests for sending, statistics, status checks, pay info, transfer info
 * and SMS.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface SendPacketContract {
    interface View {

        /**
         * The third int is named payWay here, where the matching InvokeNativePayContract method
         * names it requestCode.
         */
        void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int payWay);

        void showPayInfoError(String errorCode, String message);

        /**
         * The int here is named recLocalPayment; the same method in InvokeNativePayContract names
         * it which.
         */
        void showPayTipDialog(int recLocalPayment, PayInfo payInfo);

        void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void sendPacketError(int errorCode, String message);

        void sendTransferError(int errorCode, String message);

        void showPayPwdErrorDialog(int remainCount, String message);

        void showDeviceSmsDialog(String title, String tip);

        void sendPacketToChat(String packetId);

        void sendTransferToChat(String transferId);
    }

    /**
     * getPayInfo here takes a RedPacketInfo instead of an amount and transfer flag.
     */
    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 普通单人红包/普通面额红包
         *
         * @param redPacketInfo 红包信息
         */
        void sendRedPacket(RedPacketInfo redPacketInfo);

        /**
         * 发送发红包统计请求
         */
        void sendStatistics();

        /**
         * 检查发红包的状态
         */
        void checkRedPacketStatus(String redPacketId);

        /**
         * 获取支付相关信息
         */
        void getPayInfo(RedPacketInfo redPacketInfo);

        /**
         * 单人转账红包
         */
        void sendTransferPacket(RedPacketInfo redPacketInfo);

        /**
         * 获取单人转账支付流程信息
         */
        void getTransferInfo(RedPacketInfo redPacketInfo);

        /**
         * 发送短信验证码
         */
        void sendSms();
    }


}
