/*
 * Supports filling in a withdrawal card's bank details for a WithdrawView. It loads the province
 * list, the cities for a card and the bank branches for a card in a given province and city, then
 * posts the chosen values back. All three lookups report through BankInfoCallback to
 * onBankInfoSuccess, so the view must remember which list it last asked for in order to read each
 * result. Two lookups running at once give replies that cannot be told apart. updateCardInfo
 * reports only success or failure.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.BankBranchHelper;
import com.ralnebex.redpacketsdk.api.BankCityHelper;
import com.ralnebex.redpacketsdk.api.BankProvinceHelper;
import com.ralnebex.redpacketsdk.api.CompleteCardHelper;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;
import com.ralnebex.redpacketsdk.utils.ApiUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class WithdrawPresenter2 extends BasePresenter2<WithdrawPresenter2.WithdrawView> {
    /**
     * Posts the card id plus the province, city, branch name and branch code held by mBankInfo.
     * Any of these fields left unset goes into the form map as null.
     */
    public void updateCardInfo(WithdrawInfo mBankInfo) {
        CompleteCardHelper helper = new CompleteCardHelper();
        helper.setCallback(new UpdateCardCallback());
        HashMap<String, String> params = new HashMap<>();
        params.put("CardId", mBankInfo.bankCardId);
        params.put("Province", mBankInfo.province);
        params.put("City", mBankInfo.city);
        params.put("BankBranchName", mBankInfo.branchName);
        params.put("BankBranchCode", mBankInfo.branchCode);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/update-card-info", params);
    }

    /**
     * Fetches the city list for cardId via BankCityHelper. Nothing is posted here.
     */
    public void submitWithdraw(String cardId) {
        BankCityHelper helper = new BankCityHelper();
        helper.setCallback(new BankInfoCallback());
        helper.get(ApiUrlBuilder.getInstance().getCityUrl(cardId));
    }

    /**
     * Fetches the bank branches for cardId in the given province and city via BankBranchHelper.
     * All three values only shape the URL.
     */
    public void requestWithdraw(String cardId, String province, String city) {
        BankBranchHelper helper = new BankBranchHelper();
        helper.setCallback(new BankInfoCallback());
        helper.get(ApiUrlBuilder.getInstance().getSubBankUrl(cardId, province, city));
    }

    /**
     * Fetches the province list. Its URL takes no arguments, so this lookup needs no card id.
     */
    public void fetchBankList() {
        BankProvinceHelper helper = new BankProvinceHelper();
        helper.setCallback(new BankInfoCallback());
        helper.get(ApiUrlBuilder.getInstance().getProvinceUrl());
    }

    private class UpdateCardCallback implements RPValueCallback<String> {

        /**
         * The String reply is dropped, because onCompleteSuccess takes no arguments.
         */
        public void handleSuccess(String s) {
            if (!isViewDetached()) {
                view.onCompleteSuccess();
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCompleteError(code,message);
            }
        }

        @Override
        public void onSuccess(String o) {
            handleSuccess(o);
        }
    }

    private class BankInfoCallback implements RPValueCallback<ArrayList<BankInfo>> {

        public void handleBankInfo(ArrayList<BankInfo> s) {
            if (!isViewDetached()) {
                view.onBankInfoSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onBankInfoError(code,message);
            }
        }

        @Override
        public void onSuccess(ArrayList<BankInfo> o) {
            handleBankInfo(o);
        }
    }

    public interface WithdrawView {
        void onCompleteError(String code, String message);

        void onBankInfoSuccess(ArrayList<BankInfo> bankInfo);

        void onBankInfoError(String code, String message);

        void onCompleteSuccess();
    }
}
