/*
 * Declares a view with callbacks for a received packet, an error, a snapped-up packet and an
 * already-received packet, and a presenter that receives a packet for a user id and sends ad
 * statistics.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * 功能:领取红包的Contract
 */
public interface ReceivePacketContract {

    interface View {
        void onReceivePacketSuccess(String senderName, String greetings, String openId);

        void onError(String errorCode, String message);

        void onRedPacketSnappedUp(String message);

        /**
         * Takes no arguments, unlike the other callbacks.
         */
        void onRedPacketAlreadyReceived();
    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 领取红包
         *
         * @param packetId 红包id
         * @param userId   马上领红包的用户id
         */
        void receiveRedPacket(String packetId, String userId);

        /**
         * 调用红包广告统计接口
         */
        void sendAdStatistics(String packetId, String action);
    }
}
