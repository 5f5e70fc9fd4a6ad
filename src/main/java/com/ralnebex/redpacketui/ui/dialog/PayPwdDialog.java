/*
 * Shows a payment confirmation dialog that collects either a payment password or an SMS code and
 * passes it to a PwdPayPresenter. onCreate reads the arguments set by newInstance. initViews then
 * builds the views and calls showPayInfo, which picks the input mode from payInfo.payType and, for
 * payType 1, may ask the presenter to apply for payment so an SMS code is sent. Finished input is
 * sent to the presenter to verify the code or to send a red packet or transfer. Results come back
 * through the PwdPayContract.View callbacks, which show tip dialogs, notify the PayDialogCallback
 * or the SDK send callback, and close the dialog. A RetryCountDown posted on handler locks the
 * resend button between requests.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPValueCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.PwdPayContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.PwdPayPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.ClickGuard;
import com.ralnebex.redpacketui.utils.PhoneMaskUtils;
import com.ralnebex.redpacketui.utils.RetryCountDown;

/**
 * 输入支付密码
 */
public class PayPwdDialog extends BaseDialogFragment implements View.OnClickListener,
        PwdPayContract.View, SmsCodeDialog.SmsCodeCallback {
    // 从哪个页面进入
    private int FROM_TAG = 0;
    /**
     * Receives change-pay-type, recharge-success and pay-success events. It is set by
     * setPayDialogCallback, or taken from the target fragment in onCreate. onClick and
     * verifyPaySuccess use it without a null check, so one of those must supply it first.
     */
    private PayDialogCallback payDialogCallback;
    private PayInfo payInfo;
    /**
     * Countdown runnable for the resend button, posted on handler. Its remaining millis let
     * showPayInfo decide whether a new SMS code may be requested.
     */
    private RetryCountDown resendTimer;
    private GridPasswordView passwordView;
    private TextView payTypeView;
    private TextView pwdTypeTitle;
    private Button forgetPwdButton;
    private Button resendCodeButton;
    private ImageView payIconView;
    /**
     * Copied from redPacketInfo.redPacketAmount in onCreate. It is shown as the price and passed
     * to applyPay and verifyPay.
     */
    private String amount;
    /**
     * Card suffix of the last SMS request, so a repeat showPayInfo for the same card can avoid a
     * new request while the countdown runs. Starting empty makes any non-empty suffix count as a
     * different card.
     */
    private String lastCardSuffix = "";

    /**
     * Set in onCreate so the first payType 1 pass through showPayInfo is handled as the initial
     * entry; showPayInfo clears it after that pass.
     */
    private boolean needApplyPay = false;
    /**
     * Set when payInfo arrived with an unmasked phone number. verifyPaySuccess then calls
     * updateSetting once and clears it.
     */
    private boolean needUpdateSetting = false;

    private RPValueCallback<RedPacketInfo> valueCallback;
    private RedPacketInfo redPacketInfo;

    /**
     * Masked phone number, shown in the SMS-code title.
     */
    private String phoneNo;
    //上传的bizType,FROM_TAG为103时为"invoice"
    private String bizType = "";
    /**
     * Bound to the looper of the thread that creates the dialog; used to post resendTimer one
     * second later and to remove it again.
     */
    private Handler handler = new Handler();

    private void closeDialog() {
        dismiss();
    }

    @Override
    protected View findTargetLayout(View view) {
        return view.findViewById(R.id.target_layout);
    }

    public PwdPayContract.Presenter<PwdPayContract.View> createPresenter() {
        return new PwdPayPresenter();
    }

    /**
     * Runs after onCreate has read the arguments, so FROM_TAG, amount, payInfo and redPacketInfo
     * are already set. It must create resendTimer before calling showPayInfo, which reads the
     * timer's remaining time.
     */
    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView pay_money_view = (TextView) view.findViewById(R.id.tv_pay_money_amount);
        passwordView = (GridPasswordView) view.findViewById(R.id.et_pay_pwd);
        View payLayout = view.findViewById(R.id.layout_pay); //支付方式布局
        TextView tvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        // The subtitle follows FROM_TAG. Tag 103 also sets bizType to "invoice", which verifyPay
        // sends. Any other tag keeps the layout's default subtitle and an empty bizType.
        if (FROM_TAG == 102) { //零钱充值
            tvSubtitle.setText(R.string.change_recharge);
        } else if (FROM_TAG == 101) {//从转账页面进入
            tvSubtitle.setText(R.string.transfer_money);
        } else if (FROM_TAG == 103) {
            tvSubtitle.setText(R.string.msg_open_invoice);
            bizType = "invoice";
        }


        payIconView = (ImageView) view.findViewById(R.id.iv_pay_icon);
        payTypeView = (TextView) view.findViewById(R.id.tv_pay_type_text);
        pwdTypeTitle = (TextView) view.findViewById(R.id.tv_pwd_type_title);
        forgetPwdButton = (Button) view.findViewById(R.id.btn_forget_pwd);
        resendCodeButton = (Button) view.findViewById(R.id.btn_resend_code);

        view.findViewById(R.id.iv_pay_closed).setOnClickListener(this);
        payLayout.setOnClickListener(this);
        forgetPwdButton.setOnClickListener(this);
        resendCodeButton.setOnClickListener(this);
        // Focus is requested from a posted runnable so that it runs on a later pass of the message
        // queue, after the view has been attached.
        passwordView.post(new Runnable() {
            @Override
            public void run() {
                passwordView.requestInputFocus();
            }
        });
        // Skipped when amount is empty. Double.valueOf throws NumberFormatException on non-numeric
        // text. For example, "12.5" shows "￥" followed by formatMoney(12.5).
        if (!TextUtils.isEmpty(amount)) {
            pay_money_view.setText(String.format("￥%s", formatMoney(Double.valueOf(amount))));
        }

        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String pwdValue) {

            }

            @Override
            public void onInputFinished(String password) {
                // With payType 1 the entered digits are the SMS code. The code is stored on
                // payInfo and verified together with the amount and bizType.
                if (payInfo.payType == 1) {//京东支付，输入短信验证码
                    payInfo.smsCode = password;
                    ((PwdPayContract.Presenter) presenter).verifyPay(payInfo, amount, bizType);
                } else {//零钱支付密码
                    // The password is hashed with SHA-256 when the preference asks for it;
                    // otherwise it is sent as typed.
                    if (RPPreferenceManager.getInstance().getSHA256()) {
                        redPacketInfo.payPwd = SHA256Util.SHA256(password);
                    } else {
                        redPacketInfo.payPwd = password;
                    }
                    // Tag 101 sends a transfer; every other tag sends a red packet.
                    if (FROM_TAG == 101) {//从转账页面进入
                        ((PwdPayContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
                    } else {
                        ((PwdPayContract.Presenter) presenter).sendRedPacket(redPacketInfo);
                    }
                }
                // Both branches hide the keyboard and show loading. The result callbacks for these
                // requests call hideLoading.
                hideSoftInput(passwordView);
                showLoading();
            }
        });
        // Built here because it needs the context stored in onAttach and the resend button found
        // above.
        resendTimer = new RetryCountDown(context, resendCodeButton, context.getString(R.string.btn_str_resend));

        showPayInfo(payInfo);
    }

    public void setValueCallback(RPValueCallback<RedPacketInfo> callback) {
        valueCallback = callback;
    }

    /**
     * Stores the arguments under the keys that onCreate reads. fromTag selects the subtitle and
     * whether a transfer or a red packet is sent.
     */
    public static PayPwdDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int fromTag) {
        PayPwdDialog fragment = new PayPwdDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("money_info", redPacketInfo);
        bundle.putParcelable("pay_info", payInfo);
        bundle.putInt("from_tag", fromTag);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public so that the pay type can be switched while the dialog is open. payType 0 sets up
     * password entry, and payType 1 sets up SMS entry and decides whether to request a code now.
     * Any other value only resets the title colour.
     */
    public void showPayInfo(PayInfo payInfo) {
        int countDownSeconds;
        this.payInfo = payInfo;
        pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
        // Password mode masks the typed characters, shows the balance, and swaps the resend button
        // for the forgot-password button.
        if (payInfo.payType == 0) {//零钱支付密码
            passwordView.setPasswordVisibility(false); //密码不明文显示
            payIconView.setImageResource(R.drawable.rp_change_icon);
            payTypeView.setText(String.format(getResources().getString(R.string.my_change), formatAmount(payInfo.balance)));
            pwdTypeTitle.setText(getResources().getString(R.string.input_pay_pwd));
            forgetPwdButton.setText(getResources().getString(R.string.str_forget_pay_pwd));
            forgetPwdButton.setClickable(true);
            resendCodeButton.setVisibility(View.GONE);
            forgetPwdButton.setVisibility(View.VISIBLE);
        } else if (payInfo.payType == 1) {//京东支付短信验证码
            phoneNo = payInfo.phoneNo;
            forgetPwdButton.setVisibility(View.GONE);
            resendCodeButton.setVisibility(View.VISIBLE);
            passwordView.setPasswordVisibility(true);//验证码明文显示
            payIconView.setImageResource(R.drawable.rp_jd_icon);
            payTypeView.setText(String.format(getResources().getString(R.string.jd_pay), payInfo.bankName, payInfo.cardSuffix));
            // 剩余重发时间
            countDownSeconds = (int) (resendTimer.getCountdownMillis() / 1000);
            // An unmasked number is masked for display, and the setting is flagged for update
            // after a successful verification.
            if (!phoneNo.contains("*")) {
                phoneNo = PhoneMaskUtils.maskPhoneNo(phoneNo);
                needUpdateSetting = true;
                // On the initial entry this branch only starts the countdown, disables resend,
                // clears bankCardId and resets the flag; it does not call applyPay.
                if (needApplyPay) {
                    handler.postDelayed(resendTimer, 1000L);
                    resendCodeButton.setClickable(false);
                    this.payInfo.bankCardId = "";
                    needApplyPay = false;
                } else {//再次进入界面
                    // On re-entry with the same card, a new code is requested only when the
                    // countdown permits. A different card always triggers a request.
                    if (lastCardSuffix.equals(payInfo.cardSuffix)) {//尾号相同
                        if (countDownSeconds <= 1 || countDownSeconds == 60) {//可以点击
                            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        }
                        resendCodeButton.setClickable(false);
                    } else {//尾号不同
                        ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        resendCodeButton.setClickable(false);
                    }
                }
            } else {//手机号码已被掩码处理
                needUpdateSetting = false;
                // On the initial entry with an already masked number, an SMS code is requested
                // straight away.
                if (needApplyPay) {
                    ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                    resendCodeButton.setClickable(false);
                    needApplyPay = false;
                } else {
                    if (lastCardSuffix.equals(payInfo.cardSuffix)) {//尾号相同
                        if (countDownSeconds <= 1 || countDownSeconds == 60) {//可以点击
                            ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        }
                        resendCodeButton.setClickable(false);
                    } else {//尾号不同
                        ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                        resendCodeButton.setClickable(false);
                    }
                }
            }
            // Stored so that the next showPayInfo call or resend can compare card suffixes.
            lastCardSuffix = this.payInfo.cardSuffix;
            pwdTypeTitle.setText(String.format(getResources().getString(R.string.input_sms_code), phoneNo));
        }
    }


    public void setPayDialogCallback(PayDialogCallback payDialogCallback) {
        this.payDialogCallback = payDialogCallback;
    }

    @Override
    public void applyPayError(String code, String message) { //申请支付失败
        resendCodeButton.setText(R.string.str_resend);
        resendCodeButton.setClickable(true);
        passwordView.clearPassword();
        PayTipsDialog payTipsDialog = PayTipsDialog.newInstance(1010, message);
        if (getActivity() != null) {
            payTipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void applyPaySuccess(BankInfo obj) { //申请支付成功
        showToast(context.getString(R.string.str_send_sms_code));
        if (resendTimer != null) {
            resendTimer.cancelTimer();
            handler.removeCallbacks(resendTimer);
            resendTimer.setCountdownMillis(60 * 1000);
            resendCodeButton.setText("");//申请支付成功后，重新计时
            handler.postDelayed(resendTimer, 1000L);
        }
        resendCodeButton.setClickable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_pay_has_pwd_dialog;
    }

    @Override
    public void onSmsCodeVerified() {
        if (FROM_TAG == 101) {
            ((PwdPayContract.Presenter) presenter).sendTransferPacket(redPacketInfo);
        } else {
            ((PwdPayContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        }
    }

    /**
     * Returns a new presenter on every call.
     */
    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops a click that follows the previous one too quickly, so a double tap
        // cannot fire two requests.
        if (!ClickGuard.isFastClick()) {
            if (v.getId() == R.id.iv_pay_closed) {
                hideSoftInput(passwordView);
                closeDialog();
            }
            // Changing the pay type hands both infos to the callback and only hides the dialog,
            // keeping the fragment and its state for a later showPayInfo.
            if (v.getId() == R.id.layout_pay) {
                payDialogCallback.onChangePayType(redPacketInfo, payInfo);
                getDialog().hide();
            }
            // Forgot password opens RPBankCardActivity with bind_from_tag 4.
            if (v.getId() == R.id.btn_forget_pwd) {
                pwdTypeTitle.setText(getResources().getString(R.string.input_pay_pwd));
                pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
                Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
                intent.putExtra("bind_from_tag", 4);
                this.startActivity(intent);
            }
            // A manual resend requests a new code and records the card suffix. applyPaySuccess
            // then restarts the countdown.
            if (v.getId() == R.id.btn_resend_code) {
                ((PwdPayContract.Presenter) presenter).applyPay(payInfo, amount);
                pwdTypeTitle.setText(String.format(getResources().getString(R.string.input_sms_code), phoneNo));
                pwdTypeTitle.setTextColor(ContextCompat.getColor(context, R.color.rp_text_grey));
                lastCardSuffix = payInfo.cardSuffix;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getTargetFragment() != null) {
            try {
                payDialogCallback = (PayDialogCallback) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling Fragment must implement PayDialogCallback");
            }
        }
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            FROM_TAG = getArguments().getInt("from_tag");
            amount = redPacketInfo.redPacketAmount;
        }
        needApplyPay = true;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        if (resendTimer != null) {
            resendTimer.cancelTimer();
            handler.removeCallbacks(resendTimer);
        }
    }

    @Override
    public void sendPacketError(int errorCode, String errorMessage) { //发送红包失败
        hideLoading();
        if (errorCode == 1013) {
            closeDialog();
        }
        passwordView.clearPassword();
        PayTipsDialog payTipsDialog = PayTipsDialog.newInstance(errorCode, errorMessage);
        payTipsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendPacketToChat(String redPacketId) { //发送成功
        hideLoading();
        if (valueCallback != null) {
            redPacketInfo.redPacketId = redPacketId;
            valueCallback.onSuccess(redPacketInfo);
            dismiss();
        } else {
            if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
                redPacketInfo.redPacketId = redPacketId;
                RedPacket.getInstance().getRPSendPacketCallback().onSendPacketSuccess(redPacketInfo);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void sendTransferError(int code, String message) {//发送转账失败
        hideLoading();
        if (code == 1013) {
            closeDialog();
        }
        passwordView.clearPassword();
        PayTipsDialog payTipsDialog = PayTipsDialog.newInstance(code, message);
        payTipsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferToChat(String transferTime) {//发送转账成功
        hideLoading();
        redPacketInfo.transferTime = transferTime;
        redPacketInfo.redPacketType = "transfer";
        if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
            RedPacket.getInstance().getRPSendPacketCallback().onSendPacketSuccess(redPacketInfo);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void showDeviceSmsDialog(String phoneNo, String paymentToken) {
        hideLoading();
        getDialog().hide();
        showToast(context.getString(R.string.str_send_sms_code));
        DialogFragment smsCodeDialog = SmsCodeDialog.newInstance(phoneNo, paymentToken);
        smsCodeDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsCodeDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }


    @Override
    public void showPayPwdErrorDialog(int type, String message) {
        hideLoading();
        passwordView.clearPassword();
        PayTipsDialog payTipsDialog = PayTipsDialog.newInstance(type, message);
        payTipsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payTipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void verifyPayError(String code, String message) {
        hideLoading();
        passwordView.clearPassword();
        PayTipsDialog payTipsDialog = PayTipsDialog.newInstance(1010, message);
        if (getActivity() != null) {
            payTipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void verifyPaySuccess(String message) { //验证支付成功
        hideLoading();
        if (needUpdateSetting) {
            ((PwdPayContract.Presenter) presenter).updateSetting();
            needUpdateSetting = false;
        }
        if (FROM_TAG == 102) { //零钱充值
            payDialogCallback.onRechargeSuccess();
        } else {
            RPPreferenceManager.getInstance().setRecentPayType(1);
            redPacketInfo.tradeNo = message;
            payDialogCallback.onPaySuccess(redPacketInfo);
        }
        closeDialog();
    }
}
