/*
 * Loads settings through a SettingModel, which the constructor registers this presenter with as
 * listener. The view hears only success, or an error code and message, because the values array
 * given to onSettingSuccess is not passed on.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.contract.SettingContract;
import com.ralnebex.redpacketsdk.model.impl.SettingModel;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

public class SettingPresenter extends BasePresenter<SettingContract.View>
        implements SettingModel.SettingView, SettingContract.Presenter<SettingContract.View> {

    private SettingModel mSettingModel;

    public SettingPresenter() {
        mSettingModel = new SettingModel();
        mSettingModel.setListener(this);
    }

    @Override
    public void detach(boolean destroyModel) {
        super.detach(destroyModel);
        // The model is released on every detach, whatever destroyModel is.
        mSettingModel.release();
    }

    @Override
    public void initSetting() {
        mSettingModel.fetchSettings();
    }

    @Override
    public void onSettingSuccess(String[] value) {
        mView.onSettingSuccess();
    }

    @Override
    public void onSettingError(String errorCode, String errorMessage) {
        mView.onSettingError(errorCode, errorMessage);
    }
}
