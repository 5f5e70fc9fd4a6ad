/*
 * Shows a ready-made red packet (amount plus greeting) addressed to one receiver, lets the user
 * reshuffle it, and sends it through SendPacketPresenter. onCreate reads the RedPacketInfo
 * argument, initViews binds the views and requests an SDK token, and only a successful token
 * reveals the send and switch controls and loads greetings. Pressing send copies the shown amount
 * and greeting into redPacketInfo and asks the presenter for pay info. The presenter answers
 * through one of the show* callbacks, which open password, no-password, add-card, SMS or tips
 * dialogs targeted at this fragment. Those dialogs report back through onPaySuccess,
 * onSmsCodeVerified, onPayInfoChanged, onConfirm and onCancel, which share redPacketInfo, payInfo
 * and the two pay-dialog references.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RPTokenCallback;
import com.ralnebex.redpacketsdk.RPValueCallback;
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
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPRedPacketActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.AvatarTransformation;
import com.ralnebex.redpacketui.utils.ClickGuard;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Random;

/**
 * 随机红包
 */
public class RandomPacketDialog extends BaseDialogFragment implements
        View.OnClickListener, SendPacketContract.View, AddBankCardCallback, PayDialogCallback,
        ChoosePayDialog.Callback2, SmsCodeDialog.SmsCodeCallback, PayTipsDialog.OnTipsClickListener {

    private View avatarLayout;
    private View switchView;
    private TextView amountText;
    private TextView greetingText;
    private Button randomButton;

    /**
     * Parallel arrays loaded from resources by showDefaultGreeting; the same index picks both an
     * amount and its greeting. They stay null until that method runs.
     */
    private String[] amounts;
    private String[] greetings;

    /**
     * Set from the arguments in onCreate; the send path later overwrites its amount, greeting,
     * type and id.
     */
    private RedPacketInfo redPacketInfo;
    /**
     * Greetings stored in preferences; when non-empty, the switch button picks from this list
     * instead of the resource arrays.
     */
    private ArrayList<RedPacketInfo> greetingList;
    /**
     * Latest pay info from the presenter or a child dialog; onCancel and onActivityResult read its
     * prompt flag and pay type.
     */
    private PayInfo payInfo;

    /**
     * Request code for the bank-card activity started in onConfirm, matched again in
     * onActivityResult.
     */
    private int bankRequestCode = 1;
    /**
     * Kept so later pay-type changes can hide, re-show or dismiss the same dialog instead of
     * stacking new ones.
     */
    private PayPwdDialog payPwdDialog;
    private PayChangeDialog payChangeDialog;
    private DialogFragment smsDialog;

    /**
     * The key "red_packet_info" must match the one onCreate reads back.
     */
    public static RandomPacketDialog newInstance(RedPacketInfo redPacketInfo) {
        RandomPacketDialog dialog = new RandomPacketDialog();
        Bundle args = new Bundle();
        args.putParcelable("red_packet_info", redPacketInfo);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Drops one trailing character per recursive call until the UTF-8 encoding is at most 30
     * bytes. For example, a 12-character name whose characters each take 3 bytes is 36 bytes, so
     * two characters go and 10 characters (30 bytes) remain. The caller must pass a non-null name.
     */
    private String truncateName(String nickname) {
        try {
            if (nickname.getBytes("UTF-8").length > 30) {
                nickname = nickname.substring(0, nickname.length() - 1);
                return truncateName(nickname);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return nickname;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_random_dialog;
    }

    @Override
    protected View findTargetLayout(View contentView) {
        return contentView.findViewById(R.id.ll_random_loading);
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        bindViews(contentView);
        initToken();
    }

    private void bindViews(View contentView) {
        avatarLayout = contentView.findViewById(R.id.layout_random_avatar);
        View packetView = contentView.findViewById(R.id.tv_random_packet);
        switchView = contentView.findViewById(R.id.tv_random_switch);
        TextView usernameText = (TextView) contentView.findViewById(R.id.tv_random_username);
        greetingText = (TextView) contentView.findViewById(R.id.tv_random_greeting);
        amountText = (TextView) contentView.findViewById(R.id.tv_random_amount);
        randomButton = (Button) contentView.findViewById(R.id.btn_random);
        ImageView avatarImage = (ImageView) contentView.findViewById(R.id.iv_random_avatar);
        View closedImage = contentView.findViewById(R.id.iv_random_closed);
        closedImage.setOnClickListener(this);
        packetView.setOnClickListener(this);
        switchView.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        // Both controls stay hidden until onTokenSuccess calls showRandomGreeting, so nothing can
        // be switched or sent before greetings are loaded.
        randomButton.setVisibility(View.GONE);
        switchView.setVisibility(View.GONE);

        // The avatar is loaded only for a non-empty URL; the default drawable covers loading and
        // load failure.
        if (!TextUtils.isEmpty(redPacketInfo.receiverAvatarUrl)) {
            Glide.with(context)
                    .load(redPacketInfo.receiverAvatarUrl)
                    .error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar)
                    .transform(new AvatarTransformation(context))
                    .into(avatarImage);
        }

        if (!TextUtils.isEmpty(redPacketInfo.receiverNickname)) {
            String nickname = truncateName(redPacketInfo.receiverNickname);
            // A shorter result means truncateName removed characters, so "..." marks the cut; an
            // untouched name gets no suffix.
            if (nickname.length() < redPacketInfo.receiverNickname.length()) {
                nickname += "...";
            }
            String username = String.format(context.getString(R.string.random_to_username), nickname);
            usernameText.setText(username);
        }

    }

    /**
     * Every callback hides the loading view, but only onTokenSuccess shows the greeting. After
     * onSettingSuccess or onError the send and switch controls stay hidden.
     */
    private void initToken() {
        showLoading();
        RedPacket.getInstance().initRPToken(new RPTokenCallback() {
            @Override
            public void onSettingSuccess() {
                hideLoading();
            }

            @Override
            public void onTokenSuccess() {
                hideLoading();
                showRandomGreeting();
            }

            @Override
            public void onError(String code, String message) {
                hideLoading();
                showToastMsg(message);
            }
        });
    }

    private void showRandomGreeting() {
        randomButton.setVisibility(View.VISIBLE);
        switchView.setVisibility(View.VISIBLE);
        // The first stored entry is shown; switching later picks a random one.
        greetingList = RPPreferenceManager.getInstance().getRandomGreeting();
        if (greetingList != null && greetingList.size() > 0) {
            // redPacketAmount must parse as a double; formatMoney then produces the display form.
            String amount = formatMoney(Double.valueOf(greetingList.get(0)
                .redPacketAmount));
            amountText.setText(String.format(getString(R.string.detail_money_sign), amount));
            greetingText.setText(greetingList.get(0).redPacketGreeting);
        } else {
            showDefaultGreeting();
        }
    }

    private void showDefaultGreeting() {
        // getResources needs the fragment to be attached, so a late token callback after detach
        // changes nothing.
        if (getHost() != null) {
            greetings = getResources().getStringArray(R.array.ConstGreetings);
            amounts = getResources().getStringArray(R.array.ConstAmount);
            // Index 0 of both arrays is shown first, keeping amount and greeting paired.
            amountText.setText(String.format(getString(R.string.detail_money_sign), amounts[0]));
            greetingText.setText(greetings[0]);
        }
    }

    /**
     * payInfo is stored before branching so that onCancel and onActivityResult read the
     * latest value. Pay types not listed here change no dialog.
     */
    private void handlePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        int payType = payInfo.payType;
        this.payInfo = payInfo;
        // With a password: type 2 dismisses both pay dialogs, 3 or 4 hides the password dialog and
        // shows the no-password one, and 0 or 1 shows the password dialog. An existing dialog
        // whose Dialog is still alive is re-shown and refreshed rather than recreated.
        if (payInfo.hasPwd) {
            if (payType == 2) {
                if (payPwdDialog != null) {
                    payPwdDialog.dismiss();
                }
                if (payChangeDialog != null) {
                    payChangeDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {
                if (payPwdDialog != null) {
                    if (payPwdDialog.getDialog() != null) {
                        // hide rather than dismiss keeps the fragment so it can be shown again
                        // later.
                        payPwdDialog.getDialog().hide();
                    }
                }
                if (payChangeDialog != null && payChangeDialog.getDialog() != null) {
                    payChangeDialog.getDialog().show();
                    payChangeDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 0 || payType == 1) {
                if (payPwdDialog != null && payPwdDialog.getDialog() != null) {
                    payPwdDialog.getDialog().show();
                    payPwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            }
        } else {
            // Without a password: types 0, 3 and 4 use the no-password dialog, type 1 the password
            // dialog, and type 2 only dismisses the no-password dialog.
            if (payType == 0) {
                if (payChangeDialog != null && payChangeDialog.getDialog() != null) {
                    payChangeDialog.getDialog().show();
                    payChangeDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 1) {
                if (payPwdDialog != null && payPwdDialog.getDialog() != null) {
                    payPwdDialog.getDialog().show();
                    payPwdDialog.showPayInfo(payInfo);
                } else {
                    showPwdDialog(redPacketInfo, payInfo);
                }
            } else if (payType == 2) {
                if (payChangeDialog != null) {
                    payChangeDialog.dismiss();
                }
            } else if (payType == 3 || payType == 4) {
                if (payChangeDialog != null && payChangeDialog.getDialog() != null) {
                    payChangeDialog.getDialog().show();
                    payChangeDialog.refreshPayInfo();
                } else {
                    showNoPwdDialog(redPacketInfo, payInfo);
                }
            }
        }
    }

    public SendPacketContract.Presenter<SendPacketContract.View> createPresenter() {
        return new SendPacketPresenter();
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickGuard reports as too fast are dropped, which keeps double taps from
        // sending twice.
        if (!ClickGuard.isFastClick()) {
            final int id = v.getId();
            if (id == R.id.iv_random_closed) {
                // The SDK click listener, when registered, is notified before this dialog closes.
                if (RedPacket.getInstance().getRPOnClickListener() != null) {
                    RedPacket.getInstance().getRPOnClickListener().onClosedButtonClick();
                }
                dismiss();

            } else if (id == R.id.tv_random_packet) {
                dismiss();
                // Opens the full packet screen with the same info under the same key.
                Intent intent = new Intent(getActivity(), RPRedPacketActivity.class);
                intent.putExtra("red_packet_info", redPacketInfo);
                startActivity(intent);

            } else if (id == R.id.tv_random_switch) {
                // The index may repeat the entry already shown. In the array branch the same index
                // reads both arrays, so greetings needs at least as many entries as amounts.
                Random random = new Random();
                if (greetingList != null && greetingList.size() > 0) {
                    int index = random.nextInt(greetingList.size());
                    RedPacketInfo newRedPacketInfo = greetingList.get(index);
                    String amount = formatMoney(Double.valueOf(newRedPacketInfo.redPacketAmount));
                    amountText.setText(String.format(getString(R.string.detail_money_sign), amount));
                    greetingText.setText(newRedPacketInfo.redPacketGreeting);

                } else {
                    int index = random.nextInt(amounts.length);
                    String amount = formatMoney(Double.valueOf(amounts[index]));
                    amountText.setText(String.format(getString(R.string.detail_money_sign), amount));
                    greetingText.setText(greetings[index]);
                }

            } else if (id == R.id.btn_random) {
                if (!TextUtils.isEmpty(amountText.getText().toString())) {
                    showLoading();
                    // Loading is shown and the button disabled until a presenter callback
                    // re-enables it, which blocks repeated requests.
                    randomButton.setEnabled(false);
                    // Relies on the displayed text having ￥ before the number: "￥8.88" splits into
                    // "" and "8.88", and split[1] becomes the amount.
                    String[] split = amountText.getText().toString().split("￥");
                    redPacketInfo.redPacketAmount = split[1];
                    redPacketInfo.redPacketGreeting = greetingText.getText().toString();
                    redPacketInfo.redPacketType = "const";
                    ((SendPacketContract.Presenter) presenter).getPayInfo(redPacketInfo);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置高度
        float widthDimen = getResources().getDimension(R.dimen.dialogWidth);
        float heightDimen = getResources().getDimension(R.dimen.dialogHeight);
        // The height keeps the dialogHeight/dialogWidth ratio at 80% of the screen width. For
        // example, dimensions 400 and 300 on a 1080-pixel screen give width 864 and height 1152.
        float ratio = heightDimen / widthDimen;
        float maxWidth = screenWidth * 0.8f;
        int width = (int) maxWidth;
        int height = (int) (ratio * width);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(width, height);
        }

        // 根据不同屏幕调整布局
        float avatarRatio = 0.05f;
        // Density buckets: up to 1.5 gives 0.020, up to 2.0 gives 0.072, and up to 2.625 gives
        // 0.09. Above 2.625 and up to 3.0 keeps 0.05; above 3.0, only exactly 3.5 gets 0.087 and
        // any other value keeps 0.05.
        if (density <= 1.5f) {
            avatarRatio = 0.020f;
        } else if (density <= 2.0f) {
            avatarRatio = 0.072f;
        } else if (density <= 2.625f) {
            avatarRatio = 0.09f;
        } else if (!(density <= 3.0f)) {
            if (density == 3.5f) {
                avatarRatio = 0.087f;
            }
        }

        // Top margin as a share of the dialog height, e.g. 0.072 × 1152 = 82.9, truncated to 82
        // pixels.
        int leftMarginTop = (int) (avatarRatio * height);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) avatarLayout.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, leftMarginTop, layoutParams.rightMargin,
            layoutParams.bottomMargin);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }
        // A password dialog still visible when this dialog resumes is hidden but kept, so
        // handlePayType can show it again.
        if (payPwdDialog != null && payPwdDialog.getDialog() != null && payPwdDialog.isVisible()) {
            payPwdDialog.getDialog().hide();
        }
    }

    @Override
    public void onRechargeSuccess() {
    }

    @Override
    public void sendTransferToChat(String useEnvelopeMessage) {
    }

    /**
     * Success path: resets the loading state, closes the dialog, stores the server id and then
     * hands the updated info to the SDK send callback, if one is set.
     */
    @Override
    public void sendPacketToChat(String redPacketID) {
        hideLoading();
        randomButton.setEnabled(true);
        dismiss();
        redPacketInfo.redPacketId = redPacketID;
        if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
            RedPacket.getInstance().getRPSendPacketCallback().onSendPacketSuccess(redPacketInfo);
        }
    }

    @Override
    public void sendPacketError(int errorCode, String message) {
        hideLoading();
        randomButton.setEnabled(true);
        // The tips dialog targets this fragment, so its buttons come back through onConfirm and
        // onCancel.
        PayTipsDialog tipsDialog = PayTipsDialog.newInstance(errorCode, message);
        tipsDialog.setTargetFragment(RandomPacketDialog.this, 0);
        if (getActivity() != null) {
            tipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void sendTransferError(int errorCode, String message) {
    }

    /**
     * A failed pay-info request only shows a toast; the button is re-enabled so the user can
     * retry.
     */
    @Override
    public void showPayInfoError(String code, String message) {
        hideLoading();
        randomButton.setEnabled(true);
        showToastMsg(message);
    }

    @Override
    public void showPayTipDialog(int errorCode, PayInfo payInfo) {
        hideLoading();
        randomButton.setEnabled(true);
        PayTipsDialog tipsDialog = PayTipsDialog.newInstance(errorCode, payInfo);
        tipsDialog.setTargetFragment(RandomPacketDialog.this, 0);
        if (getActivity() != null) {
            tipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showNoPwdPrompt(int errorCode, PayInfo payInfo) {
        // Stored before the tips dialog opens because onCancel and onActivityResult read payInfo.
        this.payInfo = payInfo;
        hideLoading();
        randomButton.setEnabled(true);
        PayTipsDialog tipsDialog = PayTipsDialog.newInstance(errorCode, payInfo);
        tipsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            tipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void showAddCardPayDialog(RedPacketInfo redPacketInfo, PayInfo payInfo, int dialogFrom) {
        hideLoading();
        randomButton.setEnabled(true);
        // A successful card binding returns through onBankCardAdded, which opens the password
        // dialog.
        DialogFragment payAddCardDialog = PayAddCardDialog.newInstance(redPacketInfo, payInfo, dialogFrom);
        payAddCardDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payAddCardDialog.show(obtainFragmentManager(getActivity()), "addCardDialog");
        }
    }

    @Override
    public void showDeviceSmsDialog(String mobileNo, String lastCardNo) {
        hideLoading();
        randomButton.setEnabled(true);
        // Both pay dialogs close before the SMS step, and the verified code returns through
        // onSmsCodeVerified.
        if (payPwdDialog != null) {
            payPwdDialog.dismiss();
        }
        if (payChangeDialog != null) {
            payChangeDialog.dismiss();
        }
        String message = context.getString(R.string.str_send_sms_code);
        showToastMsg(message);
        smsDialog = SmsCodeDialog.newInstance(mobileNo, lastCardNo);
        smsDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            smsDialog.show(obtainFragmentManager(getActivity()), "SmsDialog");
        }
    }

    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        randomButton.setEnabled(true);
        this.payInfo = payInfo;
        // Any earlier password dialog is dismissed first so only one is shown.
        if (payPwdDialog != null) {
            payPwdDialog.dismiss();
        }
        int from = 0;
        payPwdDialog = PayPwdDialog.newInstance(redPacketInfo, payInfo, from);
        payPwdDialog.setValueCallback(new RPValueCallback<RedPacketInfo>() {
            @Override
            public void onSuccess(RedPacketInfo result) {
                if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
                    RedPacket.getInstance().getRPSendPacketCallback().onSendPacketSuccess(result);
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(String code, String message) {
            }

        });
        payPwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payPwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    @Override
    public void showNoPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideLoading();
        randomButton.setEnabled(true);
        this.payInfo = payInfo;
        // The field is replaced without dismissing a previous no-password dialog.
        payChangeDialog = PayChangeDialog.newInstance(redPacketInfo, payInfo);
        payChangeDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            payChangeDialog.show(obtainFragmentManager(getActivity()), "noPwdPayDialog");
        }
    }

    @Override
    public void showPayPwdErrorDialog(int errorCode, String message) {
        hideLoading();
        randomButton.setEnabled(true);
        // The failed password dialog closes before the error tips appear.
        if (payPwdDialog != null) {
            payPwdDialog.dismiss();
        }
        PayTipsDialog tipsDialog = PayTipsDialog.newInstance(errorCode, message);
        tipsDialog.setTargetFragment(RandomPacketDialog.this, 0);
        if (getActivity() != null) {
            tipsDialog.show(obtainFragmentManager(getActivity()), "tipsDialog");
        }
    }

    @Override
    public void onPaySuccess(RedPacketInfo redPacketInfo) {
        // The returned info replaces the stored one, so a later SMS-verified send uses it. The
        // outcome arrives in sendPacketToChat or sendPacketError.
        this.redPacketInfo = redPacketInfo;
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public void onBankCardAdded(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // A newly bound card goes straight to the password dialog with the pay info it returned.
        showPwdDialog(redPacketInfo, payInfo);
    }

    @Override
    public void onChangePayType(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // The chosen method returns through onPayInfoChanged.
        DialogFragment chooseDialog = ChoosePayDialog.newInstance(redPacketInfo, payInfo);
        chooseDialog.setTargetFragment(this, 0);
        if (!chooseDialog.isAdded() && getActivity() != null) {
            chooseDialog.show(obtainFragmentManager(getActivity()), "choosePayDialog");
        }
    }

    @Override
    public void onPayInfoChanged(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        // Both pay-info callbacks go through handlePayType, which stores the new payInfo before
        // choosing a dialog.
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void onPayInfoRefreshed(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        handlePayType(redPacketInfo, payInfo);
    }

    @Override
    public void onConfirm() {
        // Tag 3 goes to the bank-card screen, and its result is matched by bankRequestCode in
        // onActivityResult.
        Intent intent = new Intent(getActivity(), RPBankCardActivity.class);
        intent.putExtra("bind_from_tag", 3);
        startActivityForResult(intent, bankRequestCode);
    }

    @Override
    public void onCancel() {
        // After the tips dialog is cancelled, the no-password dialog reopens only when the prompt
        // flag is set and the pay type is 0.
        if (payChangeDialog != null && payChangeDialog.getDialog() != null) {
            if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                payChangeDialog.getDialog().show();
            }
        }
    }

    @Override
    public void onSmsCodeVerified() {
        if (smsDialog != null) {
            smsDialog.dismiss();
        }
        ((SendPacketContract.Presenter) presenter).sendRedPacket(redPacketInfo);
        showLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a card is bound with RESULT_OK, the no-password dialog closes only under the same
        // prompt and type-0 condition that onCancel uses to reopen it.
        if (payChangeDialog != null && payChangeDialog.getDialog() != null) {
            if (requestCode == bankRequestCode
                    && resultCode == Activity.RESULT_OK) {
                if (payInfo.isShowNoPwdPrompt && payInfo.payType == 0) {
                    payChangeDialog.getDialog().dismiss();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument leaves redPacketInfo null, and bindViews reads its fields.
            Parcelable parcelable = getArguments().getParcelable("red_packet_info");
            redPacketInfo = (RedPacketInfo) parcelable;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The password dialog is closed and dropped with this dialog, and the SDK singleton is
        // told to detach its token presenter.
        if (payPwdDialog != null) {
            payPwdDialog.dismiss();
            payPwdDialog = null;
        }
        RedPacket.getInstance().detachTokenPresenter();
    }

}
