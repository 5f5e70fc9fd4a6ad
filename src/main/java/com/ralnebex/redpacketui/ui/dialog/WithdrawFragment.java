/*
 * Takes a withdrawal amount for the card and balance carried in a WithdrawInfo argument. It checks
 * the amount against stored minimum and maximum limits and the balance, then opens
 * WithdrawPwdDialog for the payment password. When the card's information is incomplete, it first
 * pushes CompleteCardFragment into the activity's container, and showWithdrawPwdDialog continues
 * from there. The password dialog targets this fragment and reports back through
 * onWithdrawSuccess, which goes back and asks the target fragment, a RefreshChangeCallback, to
 * refresh the balance. No presenter is used here.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.WithdrawInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.RefreshChangeCallback;
import com.ralnebex.redpacketui.callback.TextWatcherAdapter;
import com.ralnebex.redpacketui.ui.activity.RPChangeActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.ClickGuard;
import com.ralnebex.redpacketui.utils.PhoneMaskUtils;

public class WithdrawFragment extends BaseFragment2 implements View.OnClickListener, WithdrawPwdDialog.WithdrawPwdCallback, CompleteCardFragment.CompleteCardCallback {


    private EditText amountInput;
    /**
     * Balance comes from withdrawInfo.balance and the limits from RPPreferenceManager, all parsed
     * from strings with Double.parseDouble, which throws on non-numeric text.
     */
    private double balance;
    private double maxLimit;
    private double minLimit;
    private RefreshChangeCallback refreshCallback;
    private WithdrawInfo withdrawInfo;

    public static WithdrawFragment newInstance(WithdrawInfo withdrawInfo) {
        WithdrawFragment changeFragment = new WithdrawFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_withdraw_info", withdrawInfo);
        changeFragment.setArguments(args);
        return changeFragment;
    }

    @Override
    protected View findTargetLayout(View rootView) {
        return null;
    }

    /**
     * Marks the card complete so later confirms skip CompleteCardFragment, then opens the password
     * dialog for the amount already stored in withdrawInfo.withdraw.
     */
    @Override
    public void showWithdrawPwdDialog() {

        withdrawInfo.isCompleteCard = true;
        //弹出输入密码对话框
        WithdrawPwdDialog paysteupPwdDialog = WithdrawPwdDialog.newInstance(withdrawInfo.bankCardId, withdrawInfo.withdraw);
        // The dialog's onCreate casts its target fragment to WithdrawPwdCallback, so the target
        // must be set before it is shown.
        paysteupPwdDialog.setTargetFragment(WithdrawFragment.this, 0);
        if(getActivity() != null) {
            paysteupPwdDialog.show(obtainFragmentManager(getActivity()),"WithdrawPwdDialog");
        }

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        try {
            // The target fragment must implement RefreshChangeCallback. onWithdrawSuccess calls
            // refreshBalance on it.
            refreshCallback = (RefreshChangeCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }
        // withdrawInfo is dereferenced unconditionally below, so this fragment must be created
        // through newInstance.
        if (getArguments() != null) {
            withdrawInfo = getArguments().getParcelable("args_withdraw_info");
            balance = Double.parseDouble(withdrawInfo.balance);
        }


        maxLimit = Double.parseDouble(RPPreferenceManager.getInstance().getMaxWithdrawMoney());
        minLimit = Double.parseDouble(RPPreferenceManager.getInstance().getMinWithdrawMoney());

        TextView tvCardName = (TextView) view.findViewById(R.id.tv_withdraw_bankcard_name);
        // Shows the bank name with a masked card number from PhoneMaskUtils.
        tvCardName.setText(String.format(getString(R.string.withdraw_bankcard_name), withdrawInfo.bankName, PhoneMaskUtils.maskCardNumber(withdrawInfo.cardNo)));

        TextView tvAvailable = (TextView) view.findViewById(R.id.tv_withdraw_change_balance);
        tvAvailable.setText(String.format(getString(R.string.withdraw_change_balance), withdrawInfo.balance));

        TextView tvLimitation = (TextView) view.findViewById(R.id.tv_money_limit);
        // The monthly limit line is filled only when both monthTotal and monthRemain are present;
        // otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(withdrawInfo.monthRemain) && !TextUtils.isEmpty(withdrawInfo.monthTotal)) {
            tvLimitation.setText(String.format(getString(R.string.withdraw_money_limit), withdrawInfo.monthTotal, withdrawInfo.monthRemain));
        }


        amountInput = (EditText) view.findViewById(R.id.et_withdraw_amount);

        // The watcher adds nothing beyond the adapter's default afterTextChanged.
        amountInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
            }
        });

        view.findViewById(R.id.btn_change_withdraw_confirm).setOnClickListener(this);

        view.findViewById(R.id.tv_withdraw_all).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_withdraw_money;
    }

    @Override
    public void onWithdrawSuccess() {
        // Goes back first and then asks the target fragment to refresh, so the screen shown after
        // the back press gets the new balance.
        showToast(context.getString(R.string.msg_withdraw_success));
        //提现成功后返回上一级，并且刷新
        getActivity().onBackPressed();
        refreshCallback.refreshBalance();
    }

    @Override
    public IBasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are ignored.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int vId = view.getId();
        if (vId == R.id.btn_change_withdraw_confirm) {
            if (TextUtils.isEmpty(amountInput.getText().toString())) {
                showToast(context.getString(R.string.withdraw_money_not_null));
                return;
            }
            String inputString = amountInput.getText().toString();
            double input;
            // Non-numeric text gets the same message as empty input.
            try {
                input = Double.parseDouble(inputString);
            } catch (NumberFormatException e) {
                showToast(context.getString(R.string.withdraw_money_not_null));
                return;
            }
            // Checks run in a fixed order: zero, below minimum, above maximum, above balance. For
            // example, with a minimum of 10, a maximum of 5000 and a balance of 200, an input of
            // 300 passes both limit checks and is rejected only by the balance check.
            if (input == 0) {
                showToast(context.getString(R.string.withdraw_money_not_zero));
            } else if (input < minLimit) {
                String message = String.format(getString(R.string.single_withdraw_min_limit), formatAmount(minLimit));
                showToast(message);
            } else if (input > maxLimit) {
                String message = String.format(getString(R.string.single_withdraw_max_limit), formatAmount(maxLimit));
                showToast(message);
            } else if (input > balance) {
                showToast(context.getString(R.string.withdraw_money_not_max_change));
            } else {
                hideKeyboard();
                // The formatted amount string is what WithdrawPwdDialog receives and what
                // showWithdrawPwdDialog later reuses.
                withdrawInfo.withdraw = formatAmount(input);
                // isCompleteCard starts from the argument and is set to true by
                // showWithdrawPwdDialog once the card step finishes.
                if (withdrawInfo.isCompleteCard) {
                    //弹出输入密码对话框
                    WithdrawPwdDialog paysteupPwdDialog = WithdrawPwdDialog.newInstance(withdrawInfo.bankCardId, withdrawInfo.withdraw);
                    paysteupPwdDialog.setTargetFragment(WithdrawFragment.this, 0);
                    if(getActivity() != null) {
                        paysteupPwdDialog.show(obtainFragmentManager(getActivity()),"WithdrawPwdDialog");
                    }
                } else {
                    ((RPChangeActivity) getActivity()).applyTitle(getString(R.string.complete_card_information));
                    // The host activity must be an RPChangeActivity with a
                    // change_fragment_container. This fragment is hidden rather than removed and
                    // the transaction goes on the back stack, so pressing back pops
                    // CompleteCardFragment and shows this form with its input intact.
                    FragmentTransaction fragmentTransaction = getFragmentManager()
                            .beginTransaction();
                    CompleteCardFragment completeCardFragment = CompleteCardFragment.newInstance(withdrawInfo);
                    completeCardFragment.setTargetFragment(this, 0);
                    fragmentTransaction.hide(this);
                    fragmentTransaction.addToBackStack("tag_complete_card");
                    fragmentTransaction.add(R.id.change_fragment_container, completeCardFragment, "tag_complete_card");
                    fragmentTransaction.commit();
                }
            }
        }
        // "All" copies the raw balance string into the field, but it still goes through the checks
        // on confirm, so a balance above maxLimit is rejected.
        if (vId == R.id.tv_withdraw_all) {
            //提现全部余额
            amountInput.setText(withdrawInfo.balance);
        }
    }
}
