/*
 * Pairs a view interface of payment-dialog and error callbacks with a presenter, generic in its
 * view type, whose only request is getPayInfo with an amount string and a boolean transfer flag.
 */
package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * 功能:与主app交互的Contract
 */
public interface InvokeNativePayContract {

    interface View {
        void showPayInfoError(String errorCode, String message);

        void showPayTipDialog(int which, PayInfo payInfo);

        void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo);

        /**
         * This is the only dialog callback that also takes an int requestCode.
         */
        void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int requestCode);
    }

    interface Presenter<V> extends IBasePresenter<V> {

        /**
         * 获取支付相关信息
         */
        void getPayInfo(String amount, boolean isTrans);
    }
}
