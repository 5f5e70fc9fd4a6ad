package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface PhoneCaptchaContract {
    interface View {
        void startCountdown(String billRef);

        void onBindCardError(String code, String message);

        void toSetPayPwd(String bankCardId);

        void onCardVerifyError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void bindBankCard(BankInfo bankInfo);

        void bindCardVerify(BankInfo bankInfo);

        void updateSetting();
    }
}
