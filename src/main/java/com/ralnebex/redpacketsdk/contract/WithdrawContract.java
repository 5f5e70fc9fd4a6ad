package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface WithdrawContract {
    interface View {
        void dismissAndRefresh();

        void onWithdrawError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void withdrawToAccount(String bankCardId, String payPwd, String amount);
    }
}
