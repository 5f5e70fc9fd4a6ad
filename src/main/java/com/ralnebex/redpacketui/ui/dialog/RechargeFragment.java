/*
 * Recharges the wallet: the user types an amount, which is checked against the per-transaction
 * limit from RPPreferenceManager before the presenter is asked for recharge info. The presenter
 * then answers through the RechargeContract.View methods, which open an add-card, tips, pay-type
 * choice or password-pay dialog. Those dialogs call back through AddBankCardCallback,
 * PayDialogCallback and ChoosePayDialog.Callback, which can lead back into the password dialog.
 * pwdPayDialog holds the one password dialog currently tracked, and refreshCallback, set in
 * initViews, is used on success. The caller must set a target fragment implementing
 * RefreshChangeCallback before this fragment's views are initialised.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.RechargeContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.RechargePresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.callback.RefreshChangeCallback;
import com.ralnebex.redpacketui.callback.TextWatcherAdapter;
import com.ralnebex.redpacketui.ui.base.BasePresenterFragment;
import com.ralnebex.redpacketui.utils.ClickGuard;

/**
 * 类目：钱包充值页面
 */
public class RechargeFragment
        extends BasePresenterFragment
        implements View.OnClickListener,
        RechargeContract.View,
        AddBankCardCallback,
        PayDialogCallback,
        ChoosePayDialog.Callback {
    private EditText amountEdit;
    private Button rechargeButton;
    private RefreshChangeCallback refreshCallback;
    /**
     * Latest password-pay dialog; showRechargeDialog replaces it and handlePayType reuses or
     * dismisses it.
     */
    private PayPwdDialog pwdPayDialog;


    public static RechargeFragment newInstance() {
        return new RechargeFragment();
    }

    @Override
    protected View findTargetLayout(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    /**
     * 初始化操作
     *
     * @param savedInstanceState 参数
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        try {
            // The target fragment is the one told to refresh its balance after a successful
            // recharge; a target of the wrong type is reported with an explicit message.
            refreshCallback = (RefreshChangeCallback) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement RefreshChangeCallback");
        }
        amountEdit = (EditText) view.findViewById(R.id.et_recharge_amount);
        // The hint shows the same limit that onClick enforces, formatted into the single_limit
        // string.
        String hint = String.format(getString(R.string.single_limit), RPPreferenceManager.getInstance().getJDMaxChargeMoney());
        amountEdit.setHint(hint);
        rechargeButton = (Button) view.findViewById(R.id.btn_recharge);
        // The button starts disabled and is enabled once any text is entered. Nothing disables it
        // again when the text is cleared, so onClick checks for empty input itself.
        rechargeButton.setEnabled(false);
        // 添加文本变化回调
        amountEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable edit) {
                super.afterTextChanged(edit);
                // 改变按钮的状态
                if (edit.length() >= 1 && !rechargeButton.isEnabled()) {
                    rechargeButton.setEnabled(true);
                }
            }
        });
        view.findViewById(R.id.btn_recharge).setOnClickListener(this);
    }

    @Override
    public void onPaySuccess(RedPacketInfo redPacketInfo) {

    }

    /**
     * Once a card has been added, the flow goes straight to the password-pay dialog with the
     * returned info.
     */
    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo info) {
        showRechargeDialog(redPacketInfo, info);
    }

    @Override
    public void onRechargeSuccess() {
        // Leaves the recharge screen first, then shows the toast and asks the target fragment to
        // reload its balance.
        getActivity().onBackPressed();
        showToast(context.getString(R.string.recharge_success));
        refreshCallback.refreshBalance();
    }

    /**
     * 获取 layoutId
     *
     * @return 返回布局 id 的 int 值
     */
    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_recharge;
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Mutates the passed PayInfo so the choice dialog receives it with change, Alipay and
        // WeChat payment all marked unsupported.
        payInfo.isChangeSupported = false;
        payInfo.isAliPaySupported = false;
        payInfo.isWxPaySupported = false;
        DialogFragment choosePayDialog = ChoosePayDialog.newInstance(redPacketInfo, payInfo);
        choosePayDialog.setTargetFragment(this, 0);
        // Showing is skipped when the fragment is not attached to an activity.
        if (getActivity() != null) {
            choosePayDialog.show(getTargetView(getActivity()), "choosePayDialog");
        }
    }

    @Override
    public void onPayInfoRefreshed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void onPayInfoChanged(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void showNoPwdPrompt(int type, PayInfo payInfo) {
    }

    public RechargeContract.Presenter<RechargeContract.View> createPresenter() {
        return new RechargePresenter();
    }


    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any validation runs.
        if (ClickGuard.isFastClick()) {
            return;
        }

        // Checks run in order: empty, unparsable, zero, then over the limit. For example, "abc" or
        // "." fails parsing and shows the not-zero message, "0.00" parses to 0 and shows the same
        // message, and "6000" against a limit of "5000" shows the limit message.
        double limit = Double.valueOf(RPPreferenceManager.getInstance().getJDMaxChargeMoney());
        if (v.getId() == R.id.btn_recharge) {
            if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                showToast(context.getString(R.string.recharge_money_not_null));
                return;
            }
            double amount;
            try {
                amount = Double.parseDouble(amountEdit.getText().toString());
            } catch (NumberFormatException e) {
                showToast(context.getString(R.string.recharge_money_not_zero));
                return;
            }
            if (amount == 0) {
                showToast(context.getString(R.string.recharge_money_not_zero));
                return;
            }

            if (amount > limit) {
                showToast(String.format(context.getString(R.string.recharge_money_limit), formatAmount(limit)));
                return;
            }

            // The trimmed text as typed, not the parsed double, is sent to the presenter. The
            // loading indicator is hidden again by the view callbacks such as onRechargeCardError
            // or the show*Dialog methods.
            String chargeMoneyStr = amountEdit.getText().toString().trim();
            ((RechargeContract.Presenter) presenter).getRechargeInfo(chargeMoneyStr);
            showLoading();
            //调用统一的隐藏键盘方法
            hideKeyboard();
        }

    }

    /**
     * For payType 2 the tracked password dialog is dismissed. For payType 1 an existing dialog is
     * re-shown with the new pay info, or a new one is created if none exists or its Dialog is
     * gone. Any other payType is ignored.
     */
    private void handlePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int type = payInfo.payType;
        if (type == 2) {
            if (pwdPayDialog != null) {
                pwdPayDialog.dismiss();
            }
        } else if (type == 1) {
            if (pwdPayDialog != null && pwdPayDialog.getDialog() != null) {
                pwdPayDialog.getDialog().show();
                pwdPayDialog.showPayInfo(payInfo);
            } else {
                showRechargeDialog(redPacketInfo, payInfo);
            }
        }
    }

    @Override
    public void onRechargeCardError(String code, String errorMsg) {
        hideLoading();
        showToast(errorMsg);
    }

    @Override
    public void showAddCardDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();

        // The add-card dialog reports back through onBankCardAdded because this fragment is set as
        // its target.
        DialogFragment addCardDialog = PayAddCardDialog.newInstance(redPacketInfo, payInfo, 0, 102);

        addCardDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            addCardDialog.show(getTargetView(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void showPayTipDialog(int type, PayInfo payInfo) {
        hideLoading();
        // Unlike the other dialogs, the tips dialog gets no target fragment.
        PayTipsDialog tipsDialog = PayTipsDialog.newInstance(type, payInfo);
        if (getActivity() != null) {
            tipsDialog.show(getTargetView(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showRechargeDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        // The previous dialog is dismissed before the new one is created, so only one password
        // dialog stays on screen and tracked.
        if (pwdPayDialog != null) {
            pwdPayDialog.dismiss();
        }
        pwdPayDialog = PayPwdDialog.newInstance(redPacketInfo, payInfo, 102);
        pwdPayDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdPayDialog.show(getTargetView(getActivity()), "pwdPayDialog");
        }
    }

}
