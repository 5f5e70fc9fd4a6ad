/*
 * Connects the card-list view to a CardListPresenter2 model. getCardList and removeCard start
 * requests, and the model's callbacks are passed to the view under the view's own method names.
 * Detaching also detaches the model.
 */
package com.ralnebex.redpacketsdk.presenter.impl;

import com.ralnebex.redpacketsdk.presenter.redpacket.CardListPresenter2;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.CardListContract;
import com.ralnebex.redpacketsdk.presenter.BasePresenter;

import java.util.ArrayList;

public class CardListPresenter extends BasePresenter<CardListContract.View> implements CardListPresenter2.CardListView, CardListContract.Presenter<CardListContract.View> {

    private CardListPresenter2 mCardListModel;

    public CardListPresenter() {
        mCardListModel = new CardListPresenter2();
        // Attaching here is what routes the model's list and removal callbacks into this
        // presenter.
        mCardListModel.attachView(this);
    }

    @Override
    public void detach(boolean retainInstance) {
        super.detach(retainInstance);
        mCardListModel.detachView();
    }

    @Override
    public void onCardListError(String error_code, String error_msg) {
        mView.showCardListError(error_code, error_msg);
    }

    @Override
    public void onCardListSuccess(ArrayList<BankInfo> bankInfoArrayList) {
        mView.showCardList(bankInfoArrayList);
    }

    @Override
    public void onRemoveCardError(String error_code, String error_msg) {
        mView.removeCardError(error_code, error_msg);
    }

    @Override
    public void onRemoveCardSuccess(String pay_id) {
        // The pay_id from a removal is dropped; the view is only told that the removal succeeded.
        mView.removeCardSuccess();
    }

    @Override
    public void getCardList() {
        mCardListModel.fetchCardList();
    }

    @Override
    public void removeCard(String bankCardId) {
        mCardListModel.removeCard(bankCardId);
    }
}
