package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface VerifyIDContract {
    interface View {
        void showIDCardInfo(String realName, String IDNo);

        void onIDCardInfoError(String code, String message);

        void onVerifyIDSuccess(String message);

        void onVerifyIDError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void getIDCardInfo();

        void VerifyID(String front, String back);
    }
}
