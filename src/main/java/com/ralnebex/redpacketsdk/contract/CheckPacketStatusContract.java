package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface CheckPacketStatusContract {
    interface View {
        void onCheckStatusSuccess(RedPacketInfo redPacketInfo);

        void onCheckStatusError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void checkRedPacketStatus(String redPacketId);
    }
}
