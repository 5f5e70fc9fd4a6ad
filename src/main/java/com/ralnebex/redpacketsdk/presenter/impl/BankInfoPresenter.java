/*
 * Drives the bank-information screen. Province, city and branch lookups and bank-info completion
 * go to a WithdrawPresenter2 model, which answers through the callback methods here. Each load
 * method records the caller's event tag, and onBankInfoSuccess reads that tag to decide which list
 * the view shows. The result is therefore routed by the tag of the most recent load call.
 * Detaching also detaches the model, so its callbacks stop reaching this class.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.WithdrawPresenter2;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.BankInfoContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class BankInfoPresenter extends BasePresenter<BankInfoContract.View> implements WithdrawPresenter2.WithdrawView, BankInfoContract.Presenter<BankInfoContract.View> {

    /**
     * Tag of the latest load request. onBankInfoSuccess compares it with 276, 286 and 296 to pick
     * the province, city or branch list; any other value shows nothing.
     */
    private int mEventTag;

    private WithdrawPresenter2 mBankInfoModel;

    public BankInfoPresenter() {
        mBankInfoModel = new WithdrawPresenter2();
        mBankInfoModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mBankInfoModel.detachView();
    }

    @Override
    public void onBankInfoError(String error_code, String error_msg) {
        mView.onBankInfoError(error_code, error_msg);
    }

    @Override
    public void onCompleteError(String error_code, String error_msg) {
        mView.onCompleteError(error_code, error_msg);
    }

    @Override
    public void onBankInfoSuccess(ArrayList<BankInfo> bankInfoArrayList) {
        // An empty result list sends nothing to the view, not even an empty list.
        if (bankInfoArrayList.size() > 0) {
            if (mEventTag == 276) {
                mView.showProvinceList(bankInfoArrayList);
            } else if (mEventTag == 286) {
                mView.showCityList(bankInfoArrayList);
            } else if (mEventTag == 296) {
                // The prefix is taken from the first branch only. For a first name "X公司Y", indexOf
                // gives 1 and index becomes 3; the length 4 exceeds it, so company is "X公司" and
                // every name loses that text, leaving "Y". If the name ends exactly at "公司",
                // company stays empty and the names are unchanged.
                String companyName = bankInfoArrayList.get(0).branchName;
                String company = "";
                if (companyName.contains("公司")) {
                    int index = companyName.indexOf("公司") + 2;
                    if (companyName.length() > index) {
                        company = companyName.substring(0, index);
                    }
                    for (int i = 0; i < bankInfoArrayList.size(); i++) {
                        bankInfoArrayList.get(i).branchName = bankInfoArrayList.get(i).branchName.replace(company, "");
                    }
                }
                mView.showBankBranchList(bankInfoArrayList, company);
            }
        }
    }

    @Override
    public void onCompleteSuccess() {
        mView.completeAndRefresh();
    }

    @Override
    public void completeBankInfo(WithdrawInfo withdrawInfo) {
        mBankInfoModel.updateCardInfo(withdrawInfo);
    }

    @Override
    public void loadBankProvince(int eventTag) {
        mBankInfoModel.fetchBankList();
        mEventTag = eventTag;
    }

    @Override
    public void loadBankCity(String provinceCode, int eventTag) {
        mBankInfoModel.submitWithdraw(provinceCode);
        mEventTag = eventTag;
    }

    @Override
    public void loadBankBranch(String provinceCode, String cityCode, String bankCode, int eventTag) {
        mBankInfoModel.requestWithdraw(provinceCode, cityCode, bankCode);
        mEventTag = eventTag;
    }

}
