/*
 * Drives sending a red packet: it checks the session token, asks the presenter for pay
 * information, and shows the password, no-password, bank-card, SMS and hint dialogs the pay flow
 * calls for. checkTokenAndSend refreshes an empty token through the host activity's
 * RefreshTokenListener before requestPayInfo disables the send button and calls getPayInfo.
 * Replies come back through the SendPacketContract.View methods and through the dialog callback
 * interfaces this class implements; most of them hide the progress and re-enable the stored send
 * button. After payment succeeds, or the SMS code is verified, sendRedPacket is called, and
 * sendPacketToChat hands the result to the registered send callback and closes the activity.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.RPCallback;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.contract.SendPacketContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SendPacketPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.callback.PayDialogCallback;
import com.ralnebex.redpacketui.callback.RefreshTokenListener;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

public class SendPacketFragment extends BaseFragment2<SendPacketContract.Presenter<SendPacketContract.View>>
        implements View.OnClickListener, SendPacketContract.View, AddBankCardCallback, PayDialogCallback,
        ChoosePayDialog.Callback2, SmsCodeDialog.SmsCodeCallback, HintMessageDialog.DialogCallback {

    /**
     * Replaced by the "money_info" argument in onCreate and by the confirmed info in onPaySuccess;
     * sendPacketToChat stamps the packet id on it.
     */
    public RedPacketInfo redPacketInfo = new RedPacketInfo();
    public TextView tipsView;
    /**
     * Defaults until loadLimits replaces both bounds with the values kept in RPPreferenceManager.
     */
    public double limit = 100;
    public double minLimit = 0.009999999776482582;
    public String[] greetings;
    public int loadCount;
    public View contentView;
    private PayPwdDialog pwdDialog;
    private PayChangeDialog noPwdDialog;
    private DialogFragment smsDialog;
    private PopupWindow popupWindow;
    private RefreshTokenListener refreshTokenListener;
    /**
     * Request code for the bank-card screen started in onHintConfirm; onActivityResult only acts
     * on results carrying it.
     */
    private int bankCardRequestCode = 1;
    private PayInfo payInfo;
    private Button sendButton;

    /**
     * setSendButton runs here, so the button stays disabled until a pay-info reply such as
     * showPwdDialog or showPayInfoError re-enables it.
     */
    private void requestPayInfo(RedPacketInfo redPacketInfo, Button sendButton) {
        presenter.getPayInfo(redPacketInfo);
        setSendButton(sendButton);
        showProgress();

    }

    /**
     * payInfo is stored first so that onHintCancel and onActivityResult later read the
     * latest one. A dialog whose window still exists is shown again and refreshed; a new one is
     * made only when there is none. Pay types outside 0 to 4 change nothing else.
     */
    private void dispatchPayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;
        if (payInfo.hasPwd) {
            // With a password set, type 2 closes both pay dialogs and opens nothing.
            if (payType == 2) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {

                // Types 3 and 4 hide the password window rather than dismiss it, then reuse a live
                // no-password dialog or build one. With pwdDialog open and noPwdDialog null, type
                // 4 hides the first and showNoPwdDialog creates the second.
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().hide();
                }
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }

            } else if (payType == 0 || payType == 1) {
                // Types 0 and 1 go to the password dialog, refreshing it in place with the new
                // payInfo when its window exists.
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            // Without a password, types 0, 3 and 4 use the no-password dialog, and only type 1
            // uses the password dialog.
            if (payType == 0) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 1) {
                if (pwdDialog != null && pwdDialog.getDialog() != null) {
                    pwdDialog.getDialog().show();
                    pwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 2) {
                // Type 2 here dismisses only the no-password dialog and leaves any password dialog
                // as it is.
                if (noPwdDialog != null) {
                    noPwdDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {
                if (noPwdDialog != null && noPwdDialog.getDialog() != null) {
                    noPwdDialog.getDialog().show();
                    noPwdDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected View findTargetView(View view) {
        return null;
    }

    /**
     * Subtracts the length of the integer part from the whole string, so the decimal point is
     * counted: "12.5" gives 4 - 2 = 2, and "0.5" gives 3 - 1 = 2. A value equal to zero returns
     * the full length, e.g. 4 for "0.00". Non-numeric input makes Double.valueOf throw
     * NumberFormatException.
     */
    public int countDecimalPlaces(String s) {
        double i = Double.valueOf(s);
        if (i == 0) {
            return s.length();
        }
        return s.length() - String.valueOf((long) i).length();
    }

    /**
     * Amounts of 1 or more keep only the text before the point, so 12.0 and 12.5 both give "12".
     * Amounts below 1 keep Double's own text, so 0.5 gives "0.5".
     */
    public String formatAmount(double amount) {
        String result = String.valueOf(amount);
        if (amount >= 1) {
            if (result.indexOf(".") > 0) {
                String[] strings = result.split("\\.");
                return strings[0];
            }
        }
        return result;
    }

    /**
     * Stores the button so later callbacks can re-enable it. enableButton dereferences sendButton,
     * so those callbacks rely on this having run first.
     */
    public void setSendButton(Button button) {
        sendButton = button;
        button.setEnabled(false);
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        DialogFragment dialogFragment = ChoosePayDialog.newInstance(redPacketInfo, payInfo);
        // Setting this fragment as target gives the dialog a reference back to it through
        // getTargetFragment.
        dialogFragment.setTargetFragment(this, 0);
        if (!dialogFragment.isAdded()) {
            if (getActivity() != null) {
                dialogFragment.show(getFragmentManager(getActivity()), "choosePayDialog");
            }
        }
    }

    @Override
    public void showNoPwdPrompt(int tipType, PayInfo payInfo) {
        // payInfo is stored before the hint opens, so onHintCancel and onActivityResult test the
        // prompt flag of this reply.
        this.payInfo = payInfo;
        hideProgress();
        enableButton(sendButton);
        HintMessageDialog dialogFragment = HintMessageDialog.newInstance(tipType, payInfo);
        dialogFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialogFragment.show(getFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    protected void onViewCreated3(View view, Bundle savedInstanceState) {

        // Greetings stored in RPPreferenceManager take precedence; the bundled R.array.greetings
        // is used when that array is empty.
        if (RPPreferenceManager.getInstance().getGreetings().length == 0) {
            greetings = getResources().getStringArray(R.array.greetings);
        } else {
            greetings = RPPreferenceManager.getInstance().getGreetings();
        }

        loadCount++;
        // loadLimits parses the stored strings with Double.valueOf, so a non-numeric stored limit
        // throws here.
        loadLimits();
        presenter.sendStatistics();

    }

    @Override
    public void onHintCancel() {
        // showNoPwdDialog assigns payInfo before creating noPwdDialog, so once the dialog
        // reference exists payInfo is set. The hidden no-password window comes back only for a
        // type 0 payment whose prompt flag is on.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null && payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
            noPwdDialog.getDialog().show();
        }
    }

    @Override
    public IBasePresenter createPresenter() {
        return newPresenter();
    }

    @SuppressLint("InflateParams")
    public void initPopup() {
        // Created on first use and then kept: later calls reuse the same tips view and popup,
        // which spans the full width and wraps its content height.
        if (tipsView == null) {
            tipsView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.rp_popup_layout, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(tipsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
        }
    }

    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public SendPacketContract.Presenter<SendPacketContract.View> newPresenter() {
        return new SendPacketPresenter();
    }

    public void loadLimits() {
        limit = Double.valueOf(RPPreferenceManager.getInstance().getLimit());
        minLimit = Double.valueOf(RPPreferenceManager.getInstance().getMinLimit());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bank-card screen is started with bankCardRequestCode. As in onHintCancel,
        // the dialog check comes before payInfo is read.
        if (noPwdDialog != null && noPwdDialog.getDialog() != null && requestCode == bankCardRequestCode && resultCode == Activity.RESULT_OK) {
            // When a card is added for a type 0 payment with the prompt flag on, the no-password
            // dialog is dismissed rather than shown again.
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                noPwdDialog.getDialog().dismiss();
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // checkTokenAndSend calls refreshToken on this listener, so a host activity without it
            // fails at attach time, with the activity named in the message.
            refreshTokenListener = (RefreshTokenListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RefreshTokenListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If arguments exist but carry no "money_info", getParcelable returns null, and
            // redPacketInfo loses its default instance.
            redPacketInfo = getArguments().getParcelable("money_info");
        }
    }

    public void showPopupTip(View targetView, TextView popupTipView, String msg) {
        popupTipView.setText(msg);
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        // The popup's top edge sits on the target's bottom edge: a view whose top is at screen y
        // 300 with height 48 puts the popup at y 348.
        int y = location[1] + targetView.getHeight();
        // The text is set even when the popup is already showing or initPopup never created it;
        // the popup is only positioned and shown when it exists and is hidden.
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(targetView, Gravity.TOP | Gravity.START, 0, y);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        detachPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A password dialog still visible on resume has its window hidden but stays attached, so
        // dispatchPayType can show it again through getDialog().
        if (pwdDialog != null && pwdDialog.getDialog() != null && pwdDialog.isVisible()) {
            pwdDialog.getDialog().hide();
        }
    }

    @Override
    public void sendPacketError(int errorCode, String message) {
        hideProgress();
        // The hint targets this fragment, which implements HintMessageDialog.DialogCallback
        // through onHintConfirm and onHintCancel below.
        HintMessageDialog dialogFragment = HintMessageDialog.newInstance(errorCode, message);
        dialogFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialogFragment.show(getFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferToChat(String s) {

    }

    @Override
    public void sendPacketToChat(String rpId) {
        hideProgress();
        // Without a registered send callback, only the progress is hidden: the id is not stored
        // and the activity stays open.
        if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
            redPacketInfo.redPacketId = rpId;
            RedPacket.getInstance().getRPSendPacketCallback().onSendPacketSuccess(redPacketInfo);
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void sendTransferError(int code, String msg) {

    }

    @Override
    public void onPaySuccess(RedPacketInfo redPacketInfo) {
        // Storing the confirmed info lets onSmsCodeVerified resend the same packet.
        this.redPacketInfo = redPacketInfo;
        presenter.sendRedPacket(redPacketInfo);
        showProgress();
    }

    /**
     * An empty stored token is refreshed first, and the pay-info request goes out only from
     * onSuccess. On error, the button passed in is re-enabled directly, since setSendButton has
     * not yet run for it.
     */
    public void checkTokenAndSend(final RedPacketInfo redPacketInfo, final Button sendButton) {
        if (TextUtils.isEmpty(RPPreferenceManager.getInstance().getRPToken())) {
            showProgress();
            refreshTokenListener.refreshToken(new RPCallback() {
                @Override
                public void onSuccess() {
                    requestPayInfo(redPacketInfo, sendButton);
                }

                @Override
                public void onError(String s, String s1) {
                    hideProgress();
                    showToast(s1);
                    enableButton(sendButton);
                }
            });
        } else {
            requestPayInfo(redPacketInfo, sendButton);
        }
    }

    public void enableButton(Button button) {
        button.setEnabled(true);
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideProgress();
        enableButton(sendButton);
        this.payInfo = payInfo;
        noPwdDialog = PayChangeDialog.newInstance(redPacketInfo, payInfo);
        noPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            noPwdDialog.show(getFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideProgress();
        enableButton(sendButton);
        this.payInfo = payInfo;
        // An earlier password dialog is dismissed before pwdDialog is replaced, so the old one is
        // not left open without a reference.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        pwdDialog = PayPwdDialog.newInstance(redPacketInfo, payInfo, 0);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(getFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    @Override
    public void showPayInfoError(String code, String error) {
        hideProgress();
        enableButton(sendButton);
        showToast(error);
    }

    @Override
    public void onSmsCodeVerified() {
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        presenter.sendRedPacket(redPacketInfo);
        showProgress();
    }

    @Override
    public void showDeviceSmsDialog(String callPhone, String smsCode) {
        hideProgress();
        // Both pay dialogs close before the SMS dialog opens, and the send button is not
        // re-enabled here. onSmsCodeVerified resends redPacketInfo once the code is verified.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }

        if (noPwdDialog != null) {
            noPwdDialog.dismiss();
        }

        showToast(context.getString(R.string.str_send_sms_code));
        smsDialog = SmsCodeDialog.newInstance(callPhone, smsCode);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(getFragmentManager(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showPayTipDialog(int errorCode, PayInfo payInfo) {
        hideProgress();
        enableButton(sendButton);
        HintMessageDialog dialogFragment = HintMessageDialog.newInstance(errorCode, payInfo);
        dialogFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialogFragment.show(getFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int errorCode, String errorMsg) {
        hideProgress();
        // Only the password dialog is closed before the error hint; a no-password dialog is left
        // as it is.
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        HintMessageDialog dialogFragment = HintMessageDialog.newInstance(errorCode, errorMsg);
        dialogFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialogFragment.show(getFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int fromTag) {
        hideProgress();
        enableButton(sendButton);
        DialogFragment dialogFragment = PayAddCardDialog.newInstance(redPacketInfo, payInfo, fromTag);
        dialogFragment.setTargetFragment(this, 0);
        if (getActivity() != null) {
            dialogFragment.show(getFragmentManager(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void onHintConfirm() {
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        // The card screen starts with bankCardRequestCode, so its result reaches onActivityResult.
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, bankCardRequestCode);
    }

    @Override
    public void onPayInfoRefreshed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // The refresh and change callbacks both route through dispatchPayType, which picks the
        // dialog from payType and hasPwd.
        dispatchPayType(redPacketInfo, payInfo);
    }

    @Override
    public void onPayInfoChanged(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        dispatchPayType(redPacketInfo, payInfo);
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Once a card is bound, payment continues in a new password dialog.
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onRechargeSuccess() {

    }
}
