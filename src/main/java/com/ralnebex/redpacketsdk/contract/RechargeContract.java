package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface RechargeContract {
    interface View {
        void showRechargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void showPayTipDialog(int which, PayInfo payInfo);

        void onRechargeCardError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void getRechargeInfo(String amount);
    }
}
