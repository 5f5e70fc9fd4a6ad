package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface AuthTokenContract {
    interface View {
        void onAuthTokenSuccess(String authToken);

        void onAuthTokenError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void initAuthToken(TokenData tokenData);
    }
}
