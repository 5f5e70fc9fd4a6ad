package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

import java.util.ArrayList;

public interface BankInfoContract {
    interface View {
        void showProvinceList(ArrayList<BankInfo> provinces);

        void showCityList(ArrayList<BankInfo> cities);

        void showBankBranchList(ArrayList<BankInfo> branches, String company);

        void onBankInfoError(String code, String message);

        void completeAndRefresh();

        void onCompleteError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void completeBankInfo(WithdrawInfo withdrawInfo);

        void loadBankProvince(int eventTag);

        void loadBankCity(String provinceCode, int eventTag);

        void loadBankBranch(String provinceCode, String cityCode, String bankCode, int eventTag);
    }
}
