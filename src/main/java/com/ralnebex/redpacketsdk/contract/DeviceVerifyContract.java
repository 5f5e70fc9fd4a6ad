package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface DeviceVerifyContract {
    interface View {
        void onApplySmsSuccess(String billRef);

        void onApplySmsError(String code, String message);

        void onVerifySmsSuccess();

        void onVerifySmsError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void applySmsCode();

        void verifySmsCode(String code, String billRef);
    }
}
