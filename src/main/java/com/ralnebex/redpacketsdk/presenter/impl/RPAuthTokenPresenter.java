/*
 * Requests an auth token by handing the token data to AuthTokenPresenter, then relays the token on
 * success, or the error code and message on failure, to the view unchanged. The constructor
 * creates the model and wires it to this presenter; detach releases it after the base class has
 * detached the view.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.contract.AuthTokenContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;
import com.ralnebex.redpacketsdk.presenter.redpacket.AuthTokenPresenter;

/**
 * @描述:获取AuthToken的接口
 */

public class RPAuthTokenPresenter extends BasePresenter<AuthTokenContract.View> implements
        AuthTokenPresenter.AuthTokenView, AuthTokenContract.Presenter<AuthTokenContract.View> {

    /**
     * Model that performs the token request and reports back through the AuthTokenView methods
     * here.
     */
    private AuthTokenPresenter mAuthTokenModel;

    public RPAuthTokenPresenter() {
        mAuthTokenModel = new AuthTokenPresenter();
        mAuthTokenModel.setCallback(this);
    }

    @Override
    public void detach(boolean shouldFinish) {
        super.detach(shouldFinish);
        mAuthTokenModel.release();
    }

    @Override
    public void initAuthToken(TokenData tokenData) {
        mAuthTokenModel.requestAuthToken(tokenData);
    }

    @Override
    public void onAuthTokenSuccess(String authToken) {
        mView.onAuthTokenSuccess(authToken);
    }

    @Override
    public void onAuthTokenError(String code, String message) {
        mView.onAuthTokenError(code, message);
    }

}
