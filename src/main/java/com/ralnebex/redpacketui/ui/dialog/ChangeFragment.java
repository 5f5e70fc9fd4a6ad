/*
 * Runs the wallet screen: it shows the balance and the identity-verification row, and it opens
 * withdraw, recharge, card list, records, invoice and web pages. initViews shows loading and
 * requests a token from RedPacket. onTokenSuccess asks the presenter for the balance, and
 * showBalance is the place where click listeners get bound, so most actions only respond once a
 * balance has loaded. withdrawInfo comes from WithdrawInfoSuccess and is then read and changed by
 * updateVerifyStatus, onClick, toWithdraw, updateBindStatus and onActivityResult. Sub-screens are
 * added to change_fragment_container, with this fragment hidden and the transaction pushed on the
 * back stack. The host must be an RPChangeActivity that also implements SubTitleListener.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.contract.ChangeContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.ChangePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshChangeCallback;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.activity.RPRecordActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.ClickGuard;

public class ChangeFragment extends BaseFragment2 implements View.OnClickListener, RPTokenCallback,
        ChangeContract.View, RefreshChangeCallback, HintMessageDialog.DialogCallback {

    private RelativeLayout verifyLayout;
    private TextView balanceText, poweredByText, recordsText, invoiceText, verifyStatusText;
    private View lineThree, invoiceLine;

    private WithdrawInfo withdrawInfo;
    private RPChangeActivity changeActivity;
    /**
     * Counts token failures: the first failure shows the full error view with a retry, and every
     * later failure only hides progress and shows a toast.
     */
    private int errorCount = 0;//token获取失败的次数
    /**
     * Sent as "bind_from_tag" by onHintConfirm; toBindCard replaces this default with the position
     * it receives.
     */
    private int bindFromTag = 9;

    /**
     * Implemented by the host activity; onAttach throws if it is not.
     */
    public interface SubTitleListener {
        void updateSubTitle();
    }

    private SubTitleListener subTitleListener;

    public static ChangeFragment newInstance() {
        ChangeFragment fragment = new ChangeFragment();
        return fragment;
    }

    @Override
    protected View findTargetView(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        changeActivity = (RPChangeActivity) getActivity();
        balanceText = (TextView) rootView.findViewById(R.id.tv_change_balance);
        verifyStatusText = (TextView) rootView.findViewById(R.id.tv_verify_identity);
        poweredByText = (TextView) rootView.findViewById(R.id.tv_powered_by);
        recordsText = (TextView) rootView.findViewById(R.id.tv_my_red_packet_records);
        invoiceText = (TextView) rootView.findViewById(R.id.tv_open_invoice);
        verifyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_verify_identity);
        lineThree = rootView.findViewById(R.id.view_line_three);
        invoiceLine = rootView.findViewById(R.id.view_invoice_line);
        // The powered-by text gets its text and listener early only when an insurance description
        // is stored; bindClickListeners sets its listener again in either case.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getInsuranceDes())) {
            poweredByText.setOnClickListener(this);
            poweredByText.setText(RPPreferenceManager.getInstance().getInsuranceDes());
        }
        updateInvoiceVisibility();
        showLoading();
        // The answer arrives in onTokenSuccess or onError, and the loading view stays until one of
        // them hides it.
        RedPacket.getInstance().initRPToken(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_change;
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void WithdrawInfoSuccess(WithdrawInfo withdrawInfo) {
        this.withdrawInfo = withdrawInfo;
        // Needs the verify views that initViews assigns, because it reads withdrawInfo into them
        // straight away.
        updateVerifyStatus();
    }

    @Override
    public void onError(String code, String error) {
        // The first call replaces the page with an error view whose retry requests a token again.
        // Because errorCount is then 1, a failed retry only shows a toast.
        if (errorCount == 0) {
            hideLoading();
            errorCount = 1;
            showErrorView(true, "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeActivity.showProgress();
                    RedPacket.getInstance().initRPToken(ChangeFragment.this);
                }
            });
        } else {
            if (changeActivity != null) {
                changeActivity.hideProgress();
            }
            showToast(error);
        }
    }

    @Override
    public void onTokenSuccess() {
        // The balance is requested only when a presenter exists; otherwise a successful token
        // leaves the loading view showing.
        if (presenter != null) {
            ((ChangeContract.Presenter) presenter).getBalance();
        }
    }

    @Override
    public void onBalanceError(String code, String error) {
        hideLoading();
        changeActivity.hideProgress();
        // The retry only refetches the balance, because the token has already succeeded by the
        // time this error can occur.
        showErrorView(true, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeActivity.showProgress();
                ((ChangeContract.Presenter) presenter).getBalance();
            }
        });
        showToast(error);
    }

    @Override
    public void showBalance(String balance) {
        hideLoading();
        // Listeners are bound here rather than in initViews, so the actions only respond after a
        // balance has loaded; each reload just sets the same listeners again.
        bindClickListeners(getView());
        changeActivity.hideProgress();
        balanceText.setText(String.format(getString(R.string.detail_money_sign), balance));
    }

    @Override
    public void onCardInfoError(String code, String error) {
        hideLoading();
        showToast(error);
    }

    @Override
    public void toBindCard(int position) {
        hideLoading();
        // Remembers the position so that, if the user confirms dialog 1000, onHintConfirm opens
        // the bank-card page with it as "bind_from_tag".
        bindFromTag = position;
        HintMessageDialog hintDialog = HintMessageDialog.newInstance(1000, context.getString(R.string.withdraw_not_psd_msg));
        hintDialog.setDialogCallback(this);
        if (getActivity() != null){
            hintDialog.show(obtainFragmentManager(getActivity()),
                    "HintMessageDialog");
        }
    }

    @Override
    public void onHintConfirm() {
        Intent intent = new Intent(context, RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", bindFromTag);
        startActivity(intent);
    }

    @Override
    public void onHintCancel() {
    }

    @Override
    public void toWithdraw(WithdrawInfo withdraw) {
        hideLoading();
        // Copies the balance from the withdrawInfo stored by WithdrawInfoSuccess into the object
        // passed to the withdraw page.
        withdraw.balance = withdrawInfo.balance;
        changeActivity.applyTitle(getString(R.string.title_change_withdraw));
        changeActivity.applyTitleBarStyle(false);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        WithdrawFragment withdrawFragment = WithdrawFragment.newInstance(withdraw);
        // Setting this fragment as the target lets WithdrawFragment reach it through
        // getTargetFragment; hiding it and using the back stack means Back brings it back.
        withdrawFragment.setTargetFragment(this, 0);
        fragmentTransaction.hide(this);
        fragmentTransaction.addToBackStack("tag_change_withdraw");
        fragmentTransaction.add(R.id.change_fragment_container, withdrawFragment, "tag_change_withdraw").commit();
    }

    @Override
    public void onSettingSuccess() {
        // Only runs while a listener is attached, which onAttach sets and onDetach clears; the
        // invoice row is refreshed in the same case.
        if (subTitleListener != null) {
            subTitleListener.updateSubTitle();
            updateInvoiceVisibility();
        }
    }

    @Override
    public void refreshBalance() {
        ((ChangeContract.Presenter) presenter).getBalance();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard counts as too fast are dropped before any navigation starts.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        // Each id is checked with its own if, and since a view has one id, at most one branch runs
        // per click.
        if (id == R.id.tv_change_details) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1006);
            startActivity(intent);
        }
        if (id == R.id.tv_my_bankcard) {
            changeActivity.applyTitle(context.getString(R.string.my_bank_card));
            // Shows the title bar's right image for the card list; the card list is added in the
            // same way as the other sub-screens.
            changeActivity.setRightImageVisible(true);
            changeActivity.applyTitleBarStyle(false);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.hide(this);
            fragmentTransaction.addToBackStack("tag_card_list");
            fragmentTransaction.add(R.id.change_fragment_container, CardListFragment.newInstance(), "tag_card_list").commit();
        }
        if (id == R.id.tv_my_red_packet_records) {
            Intent intent = new Intent(getActivity(), RPRecordActivity.class);
            startActivity(intent);
        }
        if (id == R.id.tv_open_invoice) {
            Intent intent = new Intent(getActivity(), RPWebViewActivity.class);
            intent.putExtra("webview_from", 1010);
            startActivity(intent);
        }
        if (id == R.id.layout_verify_identity) {
            changeActivity.applyTitle(context.getString(R.string.verify_identity));
            changeActivity.applyTitleBarStyle(false);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.hide(this);
            fragmentTransaction.addToBackStack("tag_verify_identity");
            // Passes the stored certification status and message to the verify page, so
            // withdrawInfo must already be loaded.
            fragmentTransaction
                    .add(R.id.change_fragment_container, VerifyIdFragment.newInstance(withdrawInfo.certificationStatus, withdrawInfo.CertificationMessage), "tag_verify_identity").commit();
        }

        if (id == R.id.tv_forget_pay_pwd) {
            // With a pay password already set, the page opens with tag 4 and no result is
            // expected. Otherwise it opens with tag 3 and request code 2, and onActivityResult
            // handles that result.
            if (withdrawInfo.isPayPwd) {
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 4);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 3);
                startActivityForResult(intent, 2);
            }
        }

        if (id == R.id.tv_common_problem) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1003);
            startActivity(intent);
        }

        if (id == R.id.tv_change_withdraw) {
            ((ChangeContract.Presenter) presenter).getCardInfo();
            showLoading();
        }

        if (id == R.id.tv_change_recharge) {
            changeActivity.applyTitle(context.getString(R.string.change_recharge));
            changeActivity.applyTitleBarStyle(false);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            RechargeFragment rechargeFragment = RechargeFragment.newInstance();
            rechargeFragment.setTargetFragment(this, 0);
            fragmentTransaction.hide(this);
            fragmentTransaction.addToBackStack("tag_change_recharge");
            fragmentTransaction.add(R.id.change_fragment_container, rechargeFragment, "tag_change_recharge").commit();
        }

        if (id == R.id.tv_powered_by) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1009);
            startActivity(intent);
        }

    }

    /**
     * Changes the row only when isBindCard is 1. Status 0 makes the text red, 1 adds icons and the
     * verified text, 2 shows the failed text, and 3 shows the in-progress text and makes the row
     * unclickable. Other values leave the text unchanged.
     */
    private void updateVerifyStatus() {
        if (withdrawInfo.isBindCard == 1) {
            lineThree.setVisibility(View.VISIBLE);
            verifyLayout.setVisibility(View.VISIBLE);
            if (withdrawInfo.certificationStatus == 3) {
                verifyLayout.setClickable(false);
            } else {
                verifyLayout.setClickable(true);
            }
            if (withdrawInfo.certificationStatus == 0) {
                verifyStatusText.setTextColor(ContextCompat.getColor(context, R
                        .color.rp_text_red_color));
            } else if (withdrawInfo.certificationStatus == 1) {
                Drawable copyDrawable = ContextCompat.getDrawable(context, R.drawable
                        .rp_verify_identity);
                Drawable arrow = ContextCompat.getDrawable(context, R.drawable.rp_arrow_forward);
                verifyStatusText.setCompoundDrawablesWithIntrinsicBounds(copyDrawable, null, arrow, null);
                verifyStatusText.setText(R.string.yes_verify);
            } else if (withdrawInfo.certificationStatus == 2) {
                verifyStatusText.setText(R.string.verify_fail);
            } else if (withdrawInfo.certificationStatus == 3) {
                verifyStatusText.setText(R.string.verify_going);
            }
        }
    }

    /**
     * Status 0 hides the verify row and marks the card unbound, 1 shows the row and marks it
     * bound, and 2 marks verification as in progress. Any status, even one with no matching case,
     * then refetches the balance.
     */
    public void updateBindStatus(int status) {
        switch (status) {
            case 0:
                withdrawInfo.isBindCard = 0;
                lineThree.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.GONE);
                break;
            case 1:
                withdrawInfo.isBindCard = 1;
                lineThree.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                withdrawInfo.certificationStatus = 3;
                verifyLayout.setClickable(false);
                verifyStatusText.setText(R.string.verify_going);
                break;
        }
        ((ChangeContract.Presenter) presenter).getBalance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the tag 3 page opened with request code 2: the card is marked bound, the row is
        // shown if it was hidden, the pay password is marked set, and the balance is refetched.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            if (withdrawInfo.isBindCard == 0) {
                withdrawInfo.isBindCard = 1;
                lineThree.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.VISIBLE);
            }
            withdrawInfo.isPayPwd = true;
            ((ChangeContract.Presenter) presenter).getBalance();
        }
    }

    public ChangeContract.Presenter<ChangeContract.View> createPresenter() {
        return new ChangePresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails early if the host lacks SubTitleListener, and the message tells which
            // activity it was.
            subTitleListener = (SubTitleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement UpdateSubTitleListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        subTitleListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the token presenter that initViews started through initRPToken.
        RedPacket.getInstance().detachTokenPresenter();
    }

    private void bindClickListeners(View rootView) {
        verifyLayout.setOnClickListener(this);
        poweredByText.setOnClickListener(this);
        invoiceText.setOnClickListener(this);
        recordsText.setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_withdraw).setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_recharge).setOnClickListener(this);
        rootView.findViewById(R.id.tv_change_details).setOnClickListener(this);
        rootView.findViewById(R.id.tv_my_bankcard).setOnClickListener(this);
        rootView.findViewById(R.id.tv_forget_pay_pwd).setOnClickListener(this);
        rootView.findViewById(R.id.tv_common_problem).setOnClickListener(this);
    }

    private void updateInvoiceVisibility() {
        if (RPPreferenceManager.getInstance().getIsInvoice() == 1) {
            invoiceText.setVisibility(View.VISIBLE);
            invoiceLine.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordsText
                    .getLayoutParams();
            params.bottomMargin = 0;
            recordsText.setLayoutParams(params);
        } else {
            invoiceLine.setVisibility(View.GONE);
            invoiceText.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recordsText
                    .getLayoutParams();
            // The records row gets a bottom margin of 16dp only when the invoice row is hidden;
            // applyDimension turns this into pixels, so at a density of 2 it is 32px.
            params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                    .getDisplayMetrics());
            recordsText.setLayoutParams(params);
        }
    }
}
