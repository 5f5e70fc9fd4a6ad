package com.ralnebex.redpacketsdk.contract;

import com.ralnebex.redpacketsdk.bean.TokenData;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

public interface RPTokenContract {
    interface View {
        void onTokenSuccess(String token);

        void onTokenError(String code, String message);
    }

    interface Presenter<V> extends IBasePresenter<V> {
        void initRPToken(TokenData tokenData);
    }
}
