/*
 * Fetches the wallet's change balance and the bound card's details from two fixed endpoints and
 * reports each result to the attached BalanceView. Each fetch builds a fresh helper with its own
 * callback, so the two requests are independent and can be started in any order. Both results are
 * typed as WithdrawInfo. The callbacks call the inherited view only while isViewDetached() returns
 * false, so a response that arrives after that is dropped without a view call.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.CardInfoHelper;
import com.ralnebex.redpacketsdk.api.ChangeBalanceHelper;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

public class BalancePresenter extends BasePresenter2<BalancePresenter.BalanceView> {
    /**
     * Routes the card-info reply to onCardInfoSuccess or onCardInfoError. It is kept apart from
     * BalanceCallback because both carry WithdrawInfo, and the view learns which request answered
     * only from the method that is called.
     */
    private class CardInfoCallback implements RPValueCallback<WithdrawInfo> {

        public void handleCardInfo(WithdrawInfo s) {
            if (!isViewDetached()) {
                view.onCardInfoSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCardInfoError(code, message);
            }
        }

        @Override
        public void onSuccess(WithdrawInfo o) {
            handleCardInfo(o);
        }
    }

    private class BalanceCallback implements RPValueCallback<WithdrawInfo> {

        public void handleBalance(WithdrawInfo s) {
            if (!isViewDetached()) {
                view.onBalanceSuccess(s);
            }

        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onBalanceError(code, message);
            }
        }

        @Override
        public void onSuccess(WithdrawInfo o) {
            handleBalance(o);
        }
    }

    /**
     * A new helper and callback are made on every call, so calling twice gives the view two
     * separate results.
     */
    public void fetchBalance() {
        ChangeBalanceHelper helper = new ChangeBalanceHelper();
        helper.setCallback(new BalanceCallback());
        helper.get("https://api.redpacket.example/api/hongbao/payment/money");
    }

    public void fetchCardInfo() {
        CardInfoHelper helper = new CardInfoHelper();
        helper.setCallback(new CardInfoCallback());
        helper.get("https://api.redpacket.example/api/hongbao/payment/card");
    }

    public interface BalanceView {
        void onBalanceSuccess(WithdrawInfo withdrawInfo);

        void onCardInfoSuccess(WithdrawInfo mBankInfo);

        void onCardInfoError(String code, String message);

        void onBalanceError(String code, String message);

    }
}
