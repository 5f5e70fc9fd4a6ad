/*
 * A password dialog that withdraws a fixed amount to one bank card. The card id and amount come
 * from the arguments, and the target fragment becomes the WithdrawPwdCallback in onCreate. When
 * the grid password view reports a finished entry, the password, SHA-256 hashed when the stored
 * preference asks for it, is sent with the card and amount to WithdrawPresenter and a loading
 * indicator shows. Success arrives at dismissAndRefresh, which closes the dialog and notifies the
 * callback. Failure clears the entry and shows a hint dialog. Any button click dismisses it, and
 * the forget-password button also opens RPBankCardActivity.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.contract.WithdrawContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.WithdrawPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

public class WithdrawPwdDialog extends BaseDialogFragment implements View.OnClickListener, WithdrawContract.View  {

    /**
     * Bundle keys written by newInstance and read in onCreate.
     */
    private static final String ARGS_BIND_CARD_ID = "args_bind_cardId";
    private static final String ARGS_WITHDRAW_MONEY = "args_withdraw_money";
    private String bankCardId;
    private String withdrawMoney;
    private GridPasswordView passwordView;
    /**
     * Set in onCreate from the target fragment, so the caller must call setTargetFragment before
     * showing the dialog.
     */
    private WithdrawPwdCallback callback;

    @Override
    protected View findTargetLayout(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    public WithdrawContract.Presenter<WithdrawContract.View> createPresenter() {
        return new WithdrawPresenter();
    }

    /**
     * Implemented by the caller, here WithdrawFragment, to learn that the withdrawal went through.
     */
    interface  WithdrawPwdCallback{
        void onWithdrawSuccess();
    }

    public static WithdrawPwdDialog newInstance(String cardId, String changeMoney) {
        Bundle args = new Bundle();
        args.putString(ARGS_BIND_CARD_ID,cardId);
        args.putString(ARGS_WITHDRAW_MONEY, changeMoney);
        WithdrawPwdDialog payDialog = new WithdrawPwdDialog();
        payDialog.setArguments(args);
        return payDialog;
    }

    /**
     * Adds the dialog through the activity's fragment manager with commitAllowingStateLoss, so it
     * is still added if the activity has already saved its state.
     */
    private void showDialog(android.support.v4.app.DialogFragment dialogFragment, FragmentActivity activity) {
        if (activity!=null){
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(dialogFragment, "RP_PACKET_DIALOG_TAG");
            transaction.commitAllowingStateLoss();
        }
    }


    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        TextView tvMoney = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        subtitle.setText(getString(R.string.str_withdraw));
        tvMoney.setText(String.format(getString(R.string.detail_money_sign), withdrawMoney));

        // The shared payment-password layout is reused, and its payment-method row and divider are
        // hidden for withdrawals.
        view.findViewById(R.id.layout_pay).setVisibility(View.GONE);
        view.findViewById(R.id.divider3).setVisibility(View.GONE);

        passwordView = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);
        // Focus is requested after the view is laid out, and the window is asked to show the soft
        // keyboard at once.
        passwordView.post(new Runnable() {
            @Override
            public void run() {
                passwordView.focusInput();
            }
        });
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String str) {

            }

            @Override
            public void onInputFinished(String psw) {
                String pswStr;
                // Whether to hash is decided at each entry from the stored preference. The
                // presenter receives either the SHA-256 digest or the raw digits.
                if (RPPreferenceManager.getInstance().getSHA256()) {
                    pswStr = SHA256Util.SHA256(psw);
                } else {
                    pswStr = psw;
                }
                ((WithdrawContract.Presenter) presenter).withdrawToAccount(bankCardId, pswStr, withdrawMoney);
                // Cleared by dismissAndRefresh on success or onWithdrawError on failure.
                showLoading();
            }

        });

        Button btnForgetPwd = (Button) view.findViewById(R.id.btn_forget_pwd);
        // The resend-code button is hidden because this flow checks only the payment password.
        view.findViewById(R.id.btn_resend_code).setVisibility(View.GONE);
        btnForgetPwd.setText(context.getString(R.string.str_forget_pay_pwd));
        btnForgetPwd.setOnClickListener(this);

        View tvClose = view.findViewById(R.id.iv_pay_closed);
        tvClose.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_pay_has_pwd_dialog;
    }


    /**
     * Presenter success path: the keyboard is hidden before dismissing, and the callback runs
     * last, so WithdrawFragment goes back only after this dialog closes.
     */
    @Override
    public void dismissAndRefresh() {
        hideKeyboard(passwordView);
        hideLoading();
        dismiss();
        callback.onWithdrawSuccess();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        // Every click closes the dialog. The forget-password button also opens RPBankCardActivity
        // with bind_from_tag 4.
        dismiss();
        if(view.getId() == R.id.btn_forget_pwd){
            Intent inPayResult = new Intent(getActivity(), RPBankCardActivity.class);
            inPayResult.putExtra("bind_from_tag",4);
            startActivity(inPayResult);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws with a clear message when the target fragment does not implement
        // WithdrawPwdCallback.
        try {
            callback = (WithdrawPwdCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement WithdrawPwdDialogCallback");
        }

        if (getArguments() != null) {
            bankCardId = getArguments().getString(ARGS_BIND_CARD_ID);
            withdrawMoney = getArguments().getString(ARGS_WITHDRAW_MONEY);
        }
    }

    @Override
    public void onWithdrawError(String error, String msg) {
        hideLoading();
        // The entry is cleared so the user can type again, and the server message appears in a
        // hint dialog with code 1010.
        passwordView.clearPassword();
        HintMessageDialog hintMessageDialog = HintMessageDialog.newInstance(1010, msg);
        if(getActivity() != null) {
            showDialog(hintMessageDialog,getActivity());
        }
    }

    @Override
    public IBasePresenter getPresenter() {
        // Each call builds a new WithdrawPresenter rather than returning the presenter field used
        // in onInputFinished.
        return createPresenter();
    }
}
