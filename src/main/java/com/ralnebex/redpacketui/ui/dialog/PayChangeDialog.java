/*
 * Confirms a payment for a red packet, transfer or invoice, showing the amount and the chosen
 * method (change balance, Alipay or WeChat Pay) from the PayInfo argument. Pressing the pay button
 * either reports success straight to PayDialogCallback for change, or asks the presenter for an
 * Alipay or WeChat order. When the order arrives, the matching executor runs the third-party
 * payment, and its success triggers verifyPayOrder with the stored trade number. A verified order
 * records the recent pay type, attaches the trade number to the RedPacketInfo, calls back
 * onPaySuccess and closes the dialog. The pay-method row instead hands control back to the caller
 * to choose another method.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPWxPayCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.NoPwdPayContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.NoPwdPayPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.alipay.AliPayExecutor;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.wxpay.WxPayExecutor;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.ClickGuard;

import java.util.Map;

/**
 * 免密支付零钱 Dialog
 */

public class PayChangeDialog extends BaseDialogFragment implements View.OnClickListener, RPWxPayCallback, NoPwdPayContract.View, AliPayExecutor.AliPayCallback {
    private TextView amountView;
    private TextView balanceView;
    private ImageView changeIcon;
    private TextView pwdTipView;
    private PayInfo payInfo;
    private RedPacketInfo redPacketInfo;
    /**
     * Passed with each third-party order request. It stays empty unless fromTag is 103, in which
     * case initView sets it to "invoice".
     */
    private String payScene = "";
    private double balance;
    /**
     * 101 switches the label to the transfer text and 103 to the invoice text; any other value
     * keeps the layout's default label.
     */
    private int fromTag = 0;
    /**
     * Set when an Alipay or WeChat order is created and read later by order verification. It must
     * be set before any verify call, or the verify request and the returned RedPacketInfo carry
     * null.
     */
    private String tradeNo;
    private PayDialogCallback payCallback;

    public static PayChangeDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        PayChangeDialog dialog = new PayChangeDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Unlike the two-argument factory, this one stores from_tag. Without it, getInt in onCreate
     * yields 0 and the default label is kept.
     */
    public static PayChangeDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int fromTag) {
        PayChangeDialog dialog = new PayChangeDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("from_tag", fromTag);
        dialog.setArguments(args);
        return dialog;
    }


    private void closeDialog() {
        dismiss();
    }

    @Override
    public void WxPayError(int error_code) {
        // Only -2 and -1 produce a toast. Other codes are ignored, and no code leads to
        // verification.
        switch (error_code) {
            case -2:
                showToast(getString(R.string.rp_str_user_cancel));
                break;
            case -1:
                showToast(getString(R.string.rp_str_pay_failure));
                break;
            default:
                break;
        }
    }

    /**
     * A WeChat payment is only reported after the server confirms the order stored in tradeNo.
     */
    @Override
    public void WxPaySuccess() {
        ((NoPwdPayContract.Presenter) presenter).verifyPayOrder(tradeNo);
    }

    @Override
    protected View createContentView(View view) {
        return view.findViewById(R.id.target_layout);
    }

    @Override
    public void checkPayOrder() {
        ((NoPwdPayContract.Presenter) presenter).verifyPayOrder(tradeNo);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_pay_change_no_pwd_dialog;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        amountView = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        balanceView = (TextView) view.findViewById(R.id.tv_pay_change_balance);
        changeIcon = (ImageView) view.findViewById(R.id.iv_change_icon);
        pwdTipView = (TextView) view.findViewById(R.id.tv_pay_pwd_tip);
        view.findViewById(R.id.layout_pay_change).setOnClickListener(this);
        view.findViewById(R.id.iv_pay_closed).setOnClickListener(this);
        view.findViewById(R.id.btn_pay_no_pwd).setOnClickListener(this);
        TextView redPay = (TextView) view.findViewById(R.id.tv_red_money);
        // Must run after onCreate has read fromTag, because the label and payScene depend on it.
        if (fromTag == 101) {
            redPay.setText(R.string.transfer_money);
        } else if (fromTag == 103) {
            redPay.setText(R.string.msg_open_invoice);
            payScene = "invoice";
        }
        refreshPayInfo();
    }

    public void setPayCallback(PayDialogCallback payCallback) {
        this.payCallback = payCallback;
    }

    public NoPwdPayContract.Presenter<NoPwdPayContract.View> newPresenter() {
        return new NoPwdPayPresenter();
    }

    public void refreshPayInfo() {
        // The amount string is parsed as a double before formatting, so a non-numeric value throws
        // here. An empty value leaves the layout's default text.
        if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
            amountView.setText(String.format("￥%s", formatAmount(Double.valueOf(redPacketInfo.redPacketAmount))));
        }
        // 0: 零钱, 3: 支付宝, 4: 微信
        if (payInfo.payType == 0) {
            // balance is formatted the same way as the amount.
            balanceView.setText(String.format(getResources().getString(R.string.my_change), formatAmount(balance)));
            changeIcon.setImageResource(R.drawable.rp_change_icon);
            // For change payments the hint is visible only when no no-password prompt is pending.
            if (payInfo.isShowNoPwdPrompt) {
                pwdTipView.setVisibility(View.GONE);
            } else {
                pwdTipView.setVisibility(View.VISIBLE);
            }
        }
        if (payInfo.payType == 3) {
            balanceView.setText(getResources().getString(R.string.ali_pay));
            changeIcon.setImageResource(R.drawable.rp_alipay_icon);
            pwdTipView.setVisibility(View.GONE);
        }
        if (payInfo.payType == 4) {
            balanceView.setText(getResources().getString(R.string.wx_pay));
            changeIcon.setImageResource(R.drawable.rp_wxpay_icon);
            pwdTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onAliPayOrderError(String rCode, String rMessage) {
        hideLoading();
        showToast(rMessage);
    }

    @Override
    public void onAliPayOrderSuccess(String alipayOrderNo, String rTradeNo) {
        hideLoading();
        tradeNo = rTradeNo;
        AliPayExecutor aliPayExecutor = new AliPayExecutor(context, this);
        aliPayExecutor.pay(alipayOrderNo);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so a double tap cannot request two orders or report
        // success twice.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.layout_pay_change) {
            // The current RedPacketInfo and PayInfo are passed back so the caller can offer
            // another method for the same payment, after which this dialog closes.
            payCallback.onChangePayType(redPacketInfo, payInfo);
            closeDialog();
        }
        if (v.getId() == R.id.btn_pay_no_pwd) {
            // When the no-password prompt is pending for a change payment, the caller shows it.
            // The dialog is only hidden, not dismissed, so it can be shown again afterwards.
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                payCallback.showNoPwdPrompt(1004, payInfo);
                getDialog().hide();
            } else {
                // A change payment needs no order request: success is reported immediately and the
                // dialog closes.
                if (payInfo.payType == 0) {
                    payCallback.onPaySuccess(redPacketInfo);
                    closeDialog();
                }
                if (payInfo.payType == 3) {
                    // The loading indicator stays up until the order callback hides it.
                    showLoading();
                    ((NoPwdPayContract.Presenter) presenter).getAliPayOrderInfo(redPacketInfo.redPacketAmount, payScene);
                }
                if (payInfo.payType == 4) {
                    showLoading();
                    ((NoPwdPayContract.Presenter) presenter).getWxPayOrderInfo(redPacketInfo.redPacketAmount, payScene);
                }
            }
        }
        if (v.getId() == R.id.iv_pay_closed) {
            closeDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback comes from the target fragment only if one is set. Otherwise it must be
        // supplied through setPayCallback before the user taps anything.
        if (getTargetFragment() != null) {
            try {
                payCallback = (PayDialogCallback) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling Fragment must implement PayDialogCallback");
            }
        }
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            fromTag = getArguments().getInt("from_tag");
            // The balance is copied out because refreshPayInfo formats it for the change row.
            balance = payInfo.balance;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the WeChat callback registered in onWxPayOrderSuccess, so the RedPacket singleton
        // stops holding this dialog.
        RedPacket.getInstance().setWxPayCallback(null);
    }


    @Override
    public void onVerifyPayOrderError(String rCode, String rMessage) {
        hideLoading();
        showToast(rMessage);
    }

    @Override
    public void onVerifyPayOrderSuccess(int status) {
        hideLoading();
        // Only Alipay and WeChat Pay are recorded as the recent pay type; change payments never
        // reach this point.
        if (payInfo.payType == 3) {
            RPPreferenceManager.getInstance().setRecentPayType(3);
        } else if (payInfo.payType == 4) {
            RPPreferenceManager.getInstance().setRecentPayType(4);
        }
        redPacketInfo.tradeNo = tradeNo;
        payCallback.onPaySuccess(redPacketInfo);
        // Verification replies arrive asynchronously, possibly after the host has saved its state.
        // Plain dismiss() would then throw, while this variant does not.
        dismissAllowingStateLoss();
    }


    @Override
    public void onWxPayOrderError(String rCode, String rMessage) {
        hideLoading();
        showToast(rMessage);
    }

    @Override
    public void onWxPayOrderSuccess(Map<String, String> wxInfo, String rTradeNo) {
        hideLoading();
        tradeNo = rTradeNo;
        WxPayExecutor wxPayExecutor = new WxPayExecutor(context);
        // The callback is registered before the payment starts, so the result can reach
        // WxPaySuccess or WxPayError.
        RedPacket.getInstance().setWxPayCallback(this);
        wxPayExecutor.pay(wxInfo);
    }
}
