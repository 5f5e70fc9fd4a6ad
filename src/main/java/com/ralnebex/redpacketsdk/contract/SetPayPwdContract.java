package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface SetPayPwdContract {
    interface View {
        void toChangActivity();

        void onPayPwdError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void setPayPwd(BankInfo bankInfo);

        void updateSetting();
    }
}
