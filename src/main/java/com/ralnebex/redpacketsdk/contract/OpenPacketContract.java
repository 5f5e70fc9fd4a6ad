/*
 * Declares a view with callbacks for an opened RedPacketInfo with a statistics-page flag, an error
 * and an expired packet, and a presenter that opens a packet by id.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface OpenPacketContract {
    interface View {

        void openPacketSuccess(RedPacketInfo redPacketInfo, boolean isShowStaticsPage);

        void onError(String errorCode, String message);

        void onPacketExpired(String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 打开红包,获取领取红包详情
         *
         * @param packetId 红包id
         */
        void openRedPacket(String packetId);
    }
}
