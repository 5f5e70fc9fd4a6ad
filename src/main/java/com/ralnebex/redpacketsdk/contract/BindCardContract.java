package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface BindCardContract {
    interface View {
        void toPhoneCaptcha(String billRef);

        void onBindCardError(String code, String message);

        void showBankName(String bankName, int cardNoLength);

        void onCardBinError(String code, String message);

        void onApplyPaySuccess(BankInfo bankInfo);

        void onApplyPayError(String code, String message);

        void showRealName(String realName, String IDNo);

        void onRealNameInfoError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void bindBankCard(BankInfo bankInfo);

        void applyPay(BankInfo bankInfo, String amount);

        void getCardBin(String cardNum);

        void getRealNameInfo();

        void updateSetting();
    }
}
