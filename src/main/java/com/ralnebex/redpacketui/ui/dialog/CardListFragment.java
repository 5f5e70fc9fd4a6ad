/*
 * Shows the user's bank cards in a RecyclerView, with an empty view when there are none, and lets
 * the user add or remove cards. initViews asks the presenter for the list, and the presenter
 * answers through showCardList or showCardListError. Removing a card takes two steps:
 * showRemoveConfirm stores the card's index and id and opens a dialog, onHintConfirm sends the
 * removal, and removeCardSuccess drops that index from both the adapter and bankCards. After the
 * first load, every later load or removal recomputes cardState against whether cards existed at
 * the first load. The host activity is cast to RPChangeActivity in several places.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.CardListContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.CardListPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.adapter.CardListAdapter;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

import java.util.ArrayList;

public class CardListFragment extends BaseFragment2
        implements CardListContract.View, CardListAdapter.CardActionListener, HintMessageDialog.DialogCallback {

    private LinearLayout emptyLayout;
    private CardListAdapter cardAdapter;

    private ArrayList<BankInfo> bankCards;
    /**
     * Set together with removeIndex in showRemoveConfirm and read after the user confirms;
     * removeIndex stays -1 until a removal is first requested.
     */
    private String removingCardId = "";
    private int removeIndex = -1;

    /**
     * Set once, from the first showCardList result, and used by updateCardState as the baseline.
     */
    private boolean hadCardsAtStart;//一开始是否有卡
    // -1: no change, 0: all cards removed, 1: cards added since first load
    public int cardState = -1;
    /**
     * Stays true only until the first showCardList call, so that the first result sets the
     * baseline instead of changing cardState.
     */
    private boolean firstLoad = true;


    public static CardListFragment newInstance() {
        CardListFragment fragment = new CardListFragment();
        return fragment;
    }

    @Override
    protected View findTargetView(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty_view);
        view.findViewById(R.id.btn_add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBindCardPage();
            }
        });
        RecyclerView myCardList = (RecyclerView) view.findViewById(R.id.bankcard_list);
        myCardList.setHasFixedSize(true);
        myCardList.setLayoutManager(new LinearLayoutManager(context));
        myCardList.setItemAnimator(new DefaultItemAnimator());
        cardAdapter = new CardListAdapter(context);
        cardAdapter.setCardActionListener(this);
        myCardList.setAdapter(cardAdapter);
        ((CardListContract.Presenter) presenter).getCardList();
        showLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_card_list;
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void showCardList(ArrayList<BankInfo> cardList) {
        hideLoading();
        if (getActivity() != null) {
            ((RPChangeActivity) getActivity()).hideProgress();
        }
        // A null or empty result shows the empty view. Cards loaded earlier are cleared from the
        // adapter and bankCards.
        if (cardList == null || cardList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            // If no list was ever stored, bankCards stays null and the adapter is left alone.
            if (bankCards != null) {
                cardAdapter.setCardList(new ArrayList<BankInfo>());
                bankCards = new ArrayList<BankInfo>();
            }
        } else {
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }
            cardAdapter.setCardList(cardList);
            // Keeps the loaded list so that removeCardSuccess can delete by index and
            // openBindCardPage can pass it on.
            bankCards = cardList;
        }
        // For example, a first load with 2 cards sets hadCardsAtStart to true; if a later load
        // returns 0 cards, updateCardState sets cardState to 0.
        if (firstLoad) {
            if (cardList != null && cardList.size() != 0) {
                hadCardsAtStart = true;
                firstLoad = false;
            } else {
                hadCardsAtStart = false;
                firstLoad = false;
            }
        } else {
            updateCardState();
        }
    }

    /**
     * For example, with no cards at the start and one card after a bind and reload, the result is
     * 1; having cards both at the start and now gives -1.
     */
    private void updateCardState() {
        if (bankCards == null) {
            cardState = -1;
        } else if (hadCardsAtStart && bankCards.size() == 0) {
            cardState = 0;
        } else if (!hadCardsAtStart && bankCards.size() > 0) {
            cardState = 1;
        } else {
            cardState = -1;
        }
    }

    @Override
    public void showCardListError(String code, String message) {
        showToast(message);
        hideLoading();
        if (getActivity() != null) {
            ((RPChangeActivity) getActivity()).hideProgress();
        }
        // The retry shows the host's progress indicator and fetches the list again; the result
        // comes back through showCardList.
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RPChangeActivity) getActivity()).showProgress();
                ((CardListContract.Presenter) presenter).getCardList();
            }
        });
    }

    @Override
    public void showRemoveConfirm(BankInfo bankInfo, int index) {
        HintMessageDialog hintDialog = HintMessageDialog.newInstance(1000, getString(R.string.msg_you_are_remove_bankcard));
        hintDialog.setDialogCallback(this);
        if (getActivity() != null){
            hintDialog.show(obtainFragmentManager(getActivity()),
                    "HintMessageDialog");
        }
        // Stored after the dialog is shown. Cancelling leaves them as they are, and only
        // onHintConfirm acts on them.
        removeIndex = index;
        removingCardId = bankInfo.bankCardId;
    }

    @Override
    public void onHintConfirm() {
        ((CardListContract.Presenter) presenter).removeCard(removingCardId);
        showLoading();
    }

    @Override
    public void onHintCancel() {

    }

    @Override
    public void removeCardSuccess() {
        hideLoading();
        showToast(context.getString(R.string.msg_remove_bankcard_success));
        // The same index is removed from the adapter and from bankCards so that the two stay
        // aligned.
        if (removeIndex != -1) {
            cardAdapter.removeItem(removeIndex);
            bankCards.remove(removeIndex);
            if (bankCards.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
        updateCardState();
    }

    @Override
    public void removeCardError(String code, String msg) {
        hideLoading();
        // Code "100" shows the message in a dialog with no callback set; any other code shows it
        // as a toast.
        if (code.equals("100")) {
            HintMessageDialog hintDialog = HintMessageDialog.newInstance(1001, msg);
            if (getActivity() != null){
                hintDialog.show(obtainFragmentManager(getActivity()),
                        "HintMessageDialog");
            }
        } else {
            showToast(msg);
        }
    }

    public void reloadCardList() {
        ((CardListContract.Presenter) presenter).getCardList();
        showLoading();
    }

    public void openBindCardPage() {
        Intent intent = new Intent(context, RPBankCardActivity.class);
        // Bind-page tag 5 plus the current card list, which is still null if no non-empty list has
        // been loaded.
        intent.putExtra("bind_from_tag", 5);
        intent.putExtra("extra_bank_list_info", bankCards);
        startActivityForResult(intent, 1);
    }

    public CardListContract.Presenter<CardListContract.View> createPresenter() {
        return new CardListPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches openBindCardPage. A successful bind reloads the list, and the
        // reload then updates cardState.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            reloadCardList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((RPChangeActivity) getActivity()).hideProgress();
    }
}
