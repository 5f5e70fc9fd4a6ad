package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface ChangeContract {
    interface View {
        void showBalance(String balance);

        void WithdrawInfoSuccess(WithdrawInfo withdrawInfo);

        void onBalanceError(String code, String message);

        void onCardInfoError(String code, String message);

        void toWithdraw(WithdrawInfo withdrawInfo);

        void toBindCard(int bindFrom);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void getBalance();

        void getCardInfo();
    }
}
