/*
 * Connects the identity-verification view to an IdVerifyModel for two round trips. getIDCardInfo
 * fetches stored details, which onIDCardInfoSuccess passes on as realName and IDNo. VerifyID
 * submits a name and ID number, and the result returns through onVerifyIDSuccess with a pageSource
 * string or through onVerifyIDError.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.VerifyIDContract;
import com.ralnebex.redpacketsdk.presenter.redpacket.IdVerifyModel;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class VerifyIDPresenter extends BasePresenter<VerifyIDContract.View>
        implements IdVerifyModel.IdVerifyListener, VerifyIDContract.Presenter<VerifyIDContract.View> {

    private IdVerifyModel mVerifyIDModel;

    public VerifyIDPresenter() {
        mVerifyIDModel = new IdVerifyModel();
        mVerifyIDModel.setListener(this);
    }

    @Override
    public void detach(boolean destroyModel) {
        super.detach(destroyModel);
        // The model is released on every detach, whatever destroyModel is.
        mVerifyIDModel.release();
    }

    @Override
    public void getIDCardInfo() {
        mVerifyIDModel.getIdCardInfo();
    }

    @Override
    public void onIDCardInfoSuccess(BankInfo data) {
        mView.showIDCardInfo(data.realName, data.IDNo);
    }

    @Override
    public void onIDCardInfoError(String errorCode, String errorMessage) {
        mView.onIDCardInfoError(errorCode, errorMessage);
    }

    @Override
    public void VerifyID(String name, String IDCard) {
        mVerifyIDModel.verifyId(name, IDCard);
    }


    @Override
    public void onVerifyIDSuccess(String pageSource) {
        mView.onVerifyIDSuccess(pageSource);
    }

    @Override
    public void onVerifyIDError(String errorCode, String errorMessage) {
        mView.onVerifyIDError(errorCode, errorMessage);
    }
}
