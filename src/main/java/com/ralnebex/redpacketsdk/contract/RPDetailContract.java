/*
 * Declares a view that shows either a group packet detail with a list of entries and page info, a
 * single packet detail, or an error, and a presenter that fetches detail by packet, user and page.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PageInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface RPDetailContract {
    interface View {

        void showGroupPacketDetail(RedPacketInfo rpbInfo, ArrayList<RedPacketInfo> data, PageInfo pageInfo);

        void showSinglePacketDetail(RedPacketInfo redPacketInfo);

        void showDetailError(String errorCode, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 红包详情
         *
         * @param packetId 红包id
         * @param userId   马上领红包的用户id
         * @param pageNo   页数
         * @param pageSize 每页数量
         */
        void getPacketDetail(String packetId, String userId, int pageNo, int pageSize);
    }
}
