package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface SettingContract {
    interface View {
        void onSettingSuccess();

        void onSettingError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void initSetting();
    }
}
