package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface CardListContract {
    interface View {
        void showCardList(ArrayList<BankInfo> cards);

        void showCardListError(String code, String message);

        void removeCardSuccess();

        void removeCardError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void getCardList();

        void removeCard(String bankCardId);
    }
}
