/*
 * Requests an RP token by passing the token data to RPTokenPresenter2, then forwards its token, or
 * its error code and message, to the view unchanged. The constructor wires the model's callback to
 * this presenter, and detach releases the model after the base class has detached the view.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.RPTokenContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.RPTokenPresenter2;

/**
 * @描述:获取RPToken接口
 */

public class RPTokenPresenter extends BasePresenter<RPTokenContract.View> implements
        RPTokenPresenter2.RPTokenView, RPTokenContract.Presenter<RPTokenContract.View> {

    /**
     * Performs the request; results come back through onRPTokenSuccess and onRPTokenError.
     */
    private RPTokenPresenter2 mRPTokenModel;

    public RPTokenPresenter() {
        mRPTokenModel = new RPTokenPresenter2();
        mRPTokenModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        mRPTokenModel.release();
    }

    @Override
    public void onRPTokenSuccess(String tpToken) {
        mView.onTokenSuccess(tpToken);
    }

    @Override
    public void onRPTokenError(String code, String message) {
        mView.onTokenError(code, message);
    }

    @Override
    public void initRPToken(TokenData tokenData) {
        mRPTokenModel.requestRPToken(tokenData);
    }

}
