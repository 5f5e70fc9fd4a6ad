/*
 * Lists the user's bound bank cards and removes one by id, for a CardListView. fetchCardList and
 * removeCard each build their own helper and callback and return immediately. Results arrive
 * through RemoveCardCallback and CardListCallback, which forward to the inherited view only while
 * isViewDetached() is false. Nothing is cached and nothing is refetched after a removal, so the
 * view sees the updated list only by calling fetchCardList again.
 */
package com.ralnebex.redpacketsdk.presenter.redpacket;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.api.CardListHelper;
import com.ralnebex.redpacketsdk.api.RemoveCardHelper;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.presenter.BasePresenter2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardListPresenter2 extends BasePresenter2<CardListPresenter2.CardListView> {
    /**
     * beanId is sent as the CardId form value. The server's String reply is passed unchanged to
     * onRemoveCardSuccess.
     */
    public void removeCard(String beanId) {
        RemoveCardHelper helper = new RemoveCardHelper();
        helper.setCallback(new RemoveCardCallback());
        Map<String, String> params = new HashMap<>();
        params.put("CardId", beanId);
        helper.postForm("https://api.redpacket.example/api/hongbao/payment/remove-card", params);
    }

    public void fetchCardList() {
        CardListHelper helper = new CardListHelper();
        helper.setCallback(new CardListCallback());
        helper.get("https://api.redpacket.example/api/hongbao/payment/cards");
    }

    private class RemoveCardCallback implements RPValueCallback<String> {
        public void handleSuccess(String s) {
            if (!isViewDetached()) {
                view.onRemoveCardSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onRemoveCardError(code,message);
            }
        }

        @Override
        public void onSuccess(String o) {
            handleSuccess(o);
        }
    }

    /**
     * Whatever list onSuccess receives, an empty one included, goes to onCardListSuccess rather
     * than the error path.
     */
    private class CardListCallback implements RPValueCallback<ArrayList<BankInfo>> {
        public void handleCardList(ArrayList<BankInfo> s) {
            if (!isViewDetached()) {
                view.onCardListSuccess(s);
            }
        }

        @Override
        public void onError(String code, String message) {
            if (!isViewDetached()) {
                view.onCardListError(code,message);
            }
        }

        @Override
        public void onSuccess(ArrayList<BankInfo> o) {
            handleCardList(o);
        }
    }

    public interface CardListView {
        void onRemoveCardSuccess(String s);

        void onCardListSuccess(ArrayList<BankInfo> bankListInfoEmpty);

        void onRemoveCardError(String code, String message);

        void onCardListError(String code, String message);

    }
}
