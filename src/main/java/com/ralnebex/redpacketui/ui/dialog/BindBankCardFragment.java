/*
 * Drives a bank-card binding form. On start it asks the presenter for stored real-name data; if
 * both name and ID come back, those fields are hidden and only the card number and phone are
 * needed. A CardBinWatcher on the card field asks the presenter for the card's bank, and the
 * answer sets the expected card length that both button enabling and submit validation use. On
 * submit the filled BankInfo goes, by bindFromTag, to a pay request, to a duplicate-card check
 * against the passed card list, or to a plain bind. Presenter callbacks then close the activity
 * with a result, open an SMS captcha step, or show an error dialog.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.BindCardContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.BindCardPresenter;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.CardBinWatcher;
import com.ralnebex.redpacketui.callback.SimpleTextWatcher;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.activity.RPWebViewActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;
import com.ralnebex.redpacketui.utils.ClickGuard;
import com.ralnebex.redpacketui.utils.PhoneMaskUtils;

import java.util.ArrayList;

public class BindBankCardFragment extends BaseFragment2 implements TextWatcher,
        View.OnClickListener, BindCardContract.View, HintMessageDialog.DialogCallback {

    /**
     * Tag under which HintMessageDialog instances are shown from this fragment's fragment manager.
     */
    private static final String HINT_MESSAGE_DIALOG_TAG = "HintMessageDialog";

    private View realNameLayout, idCardLayout, divider;
    private TextView bankNameText, cardHolderLabel;
    private EditText cardNumberEdit, realNameEdit, idCardEdit, phoneEdit, cardHolderEdit;
    private LinearLayout additionalMsgLayout;
    private Button nextButton;
    private View grayStrip;

    /**
     * Shared record of the card being bound: showRealName writes the verified name and ID into it,
     * onClick adds the card, phone and bank fields, and bindCard, applyPay and toPhoneCaptcha pass
     * it on.
     */
    private BankInfo bankInfo;
    /**
     * Entry mode from the arguments. 1 makes submit a pay request and relabels the button, 5 adds
     * a duplicate-card check, and every value picks a heading in getDocumentTitle.
     */
    private int bindFromTag;
    /**
     * Amount sent with the pay request when bindFromTag is 1.
     */
    private String chargeAmount;
    private CardBinWatcher cardBinWatcher;
    /**
     * Set once showRealName gets a non-empty name and ID; from then on updateNextButton and
     * onClick ignore the name and ID fields.
     */
    private boolean realNameVerified;

    /**
     * Packs the entry mode, the amount and the already-bound cards into the arguments; initViews
     * reads the first two and checkBankCardExists reads the list.
     */
    public static BindBankCardFragment newInstance(int bindFromTag, String chargeAmount,
                                                   ArrayList<BankInfo> infos) {
        BindBankCardFragment bankCardFragment = new BindBankCardFragment();
        Bundle args = new Bundle();
        args.putInt("bind_from_tag", bindFromTag);
        args.putString("extra_charge_amount", chargeAmount);
        args.putParcelableArrayList("extra_bank_list_info", infos);
        bankCardFragment.setArguments(args);
        return bankCardFragment;
    }

    private void showDialogFragment(DialogFragment dialogFragment) {
        // commitAllowingStateLoss lets an error dialog from a late presenter callback be added
        // even after the activity has saved its state, where a plain commit would throw.
        FragmentTransaction mFragTransaction = getSupportFragmentManager(getActivity()).beginTransaction();
        mFragTransaction.add(dialogFragment, "RP_PACKET_DIALOG_TAG");
        mFragTransaction.commitAllowingStateLoss();
    }

    private void initAgreements(View rootView) {
        // 创建银行信息对象
        bankInfo = new BankInfo();
        // In pay mode the next button is relabelled with the confirm text.
        if (bindFromTag == 1) {
            nextButton.setText(getString(R.string.btn_ok));
        }

        TextView insuranceAgreementView = (TextView) rootView.findViewById(R.id.tv_insurance_agreement);
        // The insurance link only becomes clickable when a description is stored; otherwise it
        // keeps its layout text and has no listener.
        if (!TextUtils.isEmpty(RPPreferenceManager.getInstance().getInsuranceDes())) {
            insuranceAgreementView.setOnClickListener(this);
            insuranceAgreementView.setText(RPPreferenceManager.getInstance().getInsuranceDes());
        }

        TextView userAgreementView = (TextView) rootView.findViewById(R.id.tv_user_agreement);
        // Uses the owner-name template when an owner name is stored, else the default agreement
        // text.
        String userAgreementStr = TextUtils.isEmpty(RPPreferenceManager.getInstance().getOwnerName()) ? getString(R.string.operation_user_agreement_default) : String.format(getString(R.string.operation_user_agreement), RPPreferenceManager.getInstance().getOwnerName());
        SpannableString spannableString = new SpannableString(userAgreementStr);
        // Only characters from index 8 to the end are clickable, so both agreement strings need
        // their link text after the first eight characters; a 20-character string, for example,
        // makes characters 8 to 19 the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, RPWebViewActivity.class);
                // Opens the in-app web view with 1008 as its "webview_from" extra; the insurance
                // link passes 1009 instead.
                intent.putExtra("webview_from", 1008);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the blue button colour, without underline.
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.rp_button_blue));
                ds.setUnderlineText(false);
            }
        }, 8, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
        // span would not respond.
        userAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        userAgreementView.setText(spannableString);

    }

    private void initListeners(View rootView) {
        // The watcher reports card-field events through these callbacks. A BIN lookup goes to the
        // presenter, and its reply arrives in showBankName or onCardBinError.
        cardBinWatcher = new CardBinWatcher(cardNumberEdit) {
            @Override
            public void onCardBinReady(String cardBin) {
                ((BindCardContract.Presenter) presenter).getCardBin(cardBin);
            }

            @Override
            public void onCardNumberChanged() {
                updateNextButton();
            }

            @Override
            public void onInputStateChanged(boolean isFinished) {
                // When the card number is complete, focus jumps to the first field still needed:
                // the name field if the real name is not verified, else the phone field.
                if (isFinished) {
                    if (!realNameVerified) {
                        realNameEdit.setFocusable(true);
                        realNameEdit.setFocusableInTouchMode(true);
                        realNameEdit.requestFocus();
                    } else {
                        phoneEdit.setFocusable(true);
                        phoneEdit.setFocusableInTouchMode(true);
                        phoneEdit.requestFocus();
                    }
                } else {
                    if (bankNameText.getVisibility() == View.GONE) {
                        bankNameText.setVisibility(View.VISIBLE);
                    }
                }
                // In both cases the extra-fields section is revealed once the watcher reports an
                // input state.
                if (additionalMsgLayout.getVisibility() == View.GONE) {
                    additionalMsgLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCardNumberCleared() {
                // Clearing the card hides and empties the bank name, so onClick, which reads
                // bankNameText, does not submit the previous bank.
                bankNameText.setVisibility(View.GONE);
                bankNameText.setText("");
            }
        };

        cardNumberEdit.addTextChangedListener(cardBinWatcher);
        // The name and ID fields use this fragment's afterTextChanged, which re-evaluates the
        // button.
        realNameEdit.addTextChangedListener(this);
        idCardEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(new SimpleTextWatcher(phoneEdit) {
            @Override
            public void onTextUpdated() {
                updateNextButton();
            }
        });
        rootView.findViewById(R.id.iv_phone_number).setOnClickListener(this);
        // The button starts disabled until updateNextButton finds every required field valid.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
    }

    private void bindCard() {
        ((BindCardContract.Presenter) presenter).bindBankCard(bankInfo);
        showLoading();
    }

    /**
     * 检测卡号是否存在
     */
    private void checkBankCardExists() {
        // A null or empty list leaves nothing to compare against, so the bind goes ahead at once.
        ArrayList<BankInfo> bankLists = getArguments().getParcelableArrayList("extra_bank_list_info");
        if (bankLists == null || bankLists.size() == 0) {
            bindCard();
            return;
        }

        // i is declared outside the loop so that afterwards, i equal to the list size means no
        // stored card has the same suffix.
        int i = 0;
        for (; i < bankLists.size(); i++) {
            // Matching uses the suffix alone, as computed by PhoneMaskUtils.getCardSuffix in
            // onClick.
            String cardSuffix = bankInfo.cardSuffix;
            if (cardSuffix.equals(bankLists.get(i).cardSuffix)) {
                // 已经绑定过
                HintMessageDialog dialog = HintMessageDialog.newInstance(1000, getString(R.string.msg_you_are_go_bankcard));
                // The dialog reports back to onHintConfirm, which binds anyway, or to
                // onHintCancel, which does nothing.
                dialog.setDialogCallback(this);
                // With no activity the dialog is skipped, and because of the break no bind happens
                // either.
                if (getActivity() != null) {
                    dialog.show(getSupportFragmentManager(getActivity()), HINT_MESSAGE_DIALOG_TAG);
                }
                break;
            }
        }
        if (i >= bankLists.size()) {
            bindCard();
        }
    }

    private boolean isRealNameFilled() {
        return !TextUtils.isEmpty(realNameEdit.getText().toString());
    }

    private boolean isIdCardLengthValid() {
        // The ID must be exactly 15 or 18 characters to enable the button; the full check in
        // onClick uses PhoneMaskUtils.isIdCardValid.
        return idCardEdit.getText().toString().length() == 15 || idCardEdit.getText().toString().length() == 18;
    }

    private boolean isPhoneLengthValid() {
        // Formatting spaces are stripped first, so "123 4567 8901" counts as 11 digits.
        return phoneEdit.getText().toString().replace(" ", "").length() == 11;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_bind_bankcard;
    }

    @Override
    protected View getTargetView(View rootView) {
        return rootView.findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The arguments are read before getDocumentTitle below, which switches on bindFromTag.
        if (getArguments() != null) {
            bindFromTag = getArguments().getInt("bind_from_tag");
            chargeAmount = getArguments().getString("extra_charge_amount");
        }

        TextView documentMessage = (TextView) rootView.findViewById(R.id.tv_document_message);
        documentMessage.setText(getDocumentTitle());

        additionalMsgLayout = (LinearLayout) rootView.findViewById(R.id.layout_additional_msg);
        bankNameText = (TextView) rootView.findViewById(R.id.tv_bank_name);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.ed_bankcard_number);
        realNameEdit = (EditText) rootView.findViewById(R.id.ed_real_name);
        idCardEdit = (EditText) rootView.findViewById(R.id.ed_id_card_number);
        phoneEdit = (EditText) rootView.findViewById(R.id.ed_phone_number);
        nextButton = (Button) rootView.findViewById(R.id.bind_bankcard_next_step);
        realNameLayout = rootView.findViewById(R.id.layout_real_name);
        idCardLayout = rootView.findViewById(R.id.layout_id_card_number);
        divider = rootView.findViewById(R.id.div_two);
        cardHolderLabel = (TextView) rootView.findViewById(R.id.tv_card_holder);
        grayStrip = rootView.findViewById(R.id.gray_strip);
        cardHolderEdit = (EditText) rootView.findViewById(R.id.ed_card_holder);

        // initAgreements runs after nextButton is found, since it may relabel it. Both setup steps
        // run before the real-name request, so bankInfo and the listeners exist when its reply
        // arrives.
        initAgreements(rootView);
        initListeners(rootView);

        ((BindCardContract.Presenter) presenter).getRealNameInfo();
        // Loading stays up until showRealName or onRealNameInfoError calls hideLoading.
        showLoading();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void afterTextChanged(Editable s) {
        updateNextButton();
    }

    @Override
    public void onClick(View v) {
        // ClickGuard drops rapid repeat taps before any branch runs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_phone_number) {
            HintMessageDialog dialog = HintMessageDialog.newInstance(1001, getString(R.string.msg_phone_hint));
            if (getActivity() != null) {
                dialog.show(getSupportFragmentManager(getActivity()), HINT_MESSAGE_DIALOG_TAG);
            }
        }
        if (v.getId() == R.id.tv_insurance_agreement) {
            Intent intent = new Intent(context, RPWebViewActivity.class);
            intent.putExtra("webview_from", 1009);
            startActivity(intent);
        }
        if (v.getId() == R.id.bind_bankcard_next_step) {
            // Spaces are stripped from the card and phone numbers before they are checked and
            // stored.
            String cardNumber = cardNumberEdit.getText().toString().replace(" ", "");
            String realName = realNameEdit.getText().toString();
            String idCard = idCardEdit.getText().toString();
            String phone = phoneEdit.getText().toString().replace(" ", "");

            // The checks run in order and only the first one that fails shows a toast. A card
            // length is enforced only when the BIN matched, and the name and ID checks are skipped
            // once the real name is verified.
            if (cardBinWatcher.binMatched && cardNumber.length() != cardBinWatcher.cardLength) {
                showToast(getString(R.string.error_is_bankcard_number));
            } else if (TextUtils.isEmpty(realName) && !realNameVerified) {
                showToast(getString(R.string.error_name_isnull));
            } else if (!PhoneMaskUtils.isIdCardValid(idCard) && !realNameVerified) {
                showToast(getString(R.string.error_is_id_card_number));
            } else if (!PhoneMaskUtils.isPhoneValid(phone)) {
                showToast(getString(R.string.error_is_phone_number));
            } else {
                // When verified, bankInfo already holds the name and ID from showRealName, so the
                // fields are not copied.
                if (!realNameVerified) {
                    bankInfo.IDNo = idCard;
                    bankInfo.realName = realName;
                }

                bankInfo.cardNo = cardNumber;
                bankInfo.phoneNo = phone;
                // The bank name is whatever showBankName put on screen, which is empty if the BIN
                // lookup failed.
                bankInfo.bankName = bankNameText.getText().toString().trim();
                bankInfo.cardSuffix = PhoneMaskUtils.getCardSuffix(cardNumber);

                // Mode 1 requests payment with the amount, answered in onApplyPaySuccess or
                // onApplyPayError. Mode 5 first checks for a duplicate card, and any other mode
                // binds directly.
                if (bindFromTag == 1) {
                    ((BindCardContract.Presenter) presenter).applyPay(bankInfo, chargeAmount);
                    showLoading();
                } else if (bindFromTag == 5) {
                    checkBankCardExists();
                } else {
                    bindCard();
                }
            }
        }
    }

    /**
     * Builds a new presenter on each call, including each call made through getPresenter.
     */
    public BindCardContract.Presenter<BindCardContract.View> createPresenter() {
        return new BindCardPresenter();
    }

    @Override
    public void onApplyPayError(String errorCode, String errorMsg) {
        showErrorMessage(errorMsg);
    }

    @Override
    public void onApplyPaySuccess(BankInfo bankInfo) {
        // Sends the presenter's bank info back to the host activity as "extra_bank_info" with
        // RESULT_OK, then finishes that activity.
        hideLoading();
        Intent intent = new Intent();
        intent.putExtra("extra_bank_info", bankInfo);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onBindCardError(String errorCode, String errorMsg) {
        showErrorMessage(errorMsg);
    }

    @Override
    public void onCardBinError(String errorCode, String errorMsg) {
        // A failed BIN lookup shows an empty bank name and sets the watcher to unmatched with
        // length 23. After that, isCardNumberValid accepts any non-empty number and onClick skips
        // the length check.
        bankNameText.setVisibility(View.VISIBLE);
        bankNameText.setText("");
        cardBinWatcher.cardLength = 23;
        cardBinWatcher.binMatched = false;
    }

    @Override
    public void onRealNameInfoError(String errorCode, String errorMsg) {
        // Leaves the name and ID fields in place, so the user types them in by hand.
        hideLoading();
    }

    @Override
    public void showBankName(String bankName, int cardLength) {
        // The BIN counts as matched even if the bank name is not displayed below.
        cardBinWatcher.binMatched = true;

        // The name is shown only if at least 6 digits are still in the field when the reply
        // arrives.
        if (cardNumberEdit.getText().toString().replace(" ", "").length() >= 6) {
            bankNameText.setVisibility(View.VISIBLE);
            bankNameText.setText(bankName);
        }

        cardBinWatcher.cardLength = cardLength;
        // Leave room for the spaces that group the card digits
        if (cardLength <= 16) {
            // For example, a 16-digit card gets a limit of 19 characters, a 19-digit card 23, and
            // a 21-digit card 26.
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardLength + 3)});
        } else if (cardLength <= 19) {
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardLength + 4)});
        } else {
            cardNumberEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardLength + 5)});
        }
    }

    @Override
    public void showRealName(String realName, String idCard) {
        hideLoading();
        // If either value is missing, the form stays in full mode with the name and ID fields.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            return;
        }

        bankInfo.realName = realName;
        bankInfo.IDNo = idCard;
        realNameVerified = true;
        // Switches the form to verified mode: the name and ID rows are hidden and the card-holder
        // row is shown, filled with the verified name.
        additionalMsgLayout.setVisibility(View.VISIBLE);
        realNameLayout.setVisibility(View.GONE);
        idCardLayout.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        cardHolderLabel.setVisibility(View.VISIBLE);
        grayStrip.setVisibility(View.VISIBLE);
        cardHolderEdit.setVisibility(View.VISIBLE);
        cardHolderEdit.setText(realName);

        cardHolderEdit.getCompoundDrawables();
    }

    @Override
    public void toPhoneCaptcha(String billRef) {
        hideLoading();
        // The bill reference from the presenter is kept in bankInfo for the captcha step.
        bankInfo.billRef = billRef;
        ((RPBankCardActivity) getActivity()).applyTitle(context.getString(R.string.input_sms_captcha));

        // The cast above requires the host to be RPBankCardActivity. This fragment is hidden
        // rather than removed, and the captcha fragment is added on the back stack, so Back
        // returns to the filled form.
        FragmentTransaction fm = getFragmentManager().beginTransaction();
        fm.hide(this);
        fm.addToBackStack(null);
        fm.add(R.id.bc_fragment_container, PhoneCaptchaFragment.newInstance(bankInfo, bindFromTag), "phone_captcha").commit();
    }

    public void showErrorMessage(String errorMsg) {
        hideLoading();
        // Hides loading and shows the presenter's message in a hint dialog; nothing is shown if
        // the fragment has no activity.
        HintMessageDialog dialog = HintMessageDialog.newInstance(1010, errorMsg);
        if (getActivity() != null) {
            showDialogFragment(dialog);
        }
    }

    @Override
    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    public String getDocumentTitle() {
        // Modes 1, 5 and 7 and any unlisted value share the pay-card heading; 3, 6 and 8 share the
        // verify-identity heading.
        String title = "";
        switch (bindFromTag) {
            case 1:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 2:
                title = getString(R.string.document_add_bankcard);
                break;
            case 3:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 4:
                title = getString(R.string.document_recover_pwd);
                break;
            case 5:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 6:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 7:
                title = getString(R.string.document_add_pay_bankcard);
                break;
            case 8:
                title = getString(R.string.document_pass_bankcard_verify_identity);
                break;
            case 9:
                title = getString(R.string.document_add_bankcard_verify_identity);
                break;
            default:
                title = getString(R.string.document_add_pay_bankcard);
                break;
        }
        return title;
    }

    public void updateNextButton() {

        // Unverified users need a valid card, a name, a 15- or 18-character ID and an 11-digit
        // phone; verified users need only the card and the phone.
        if (!realNameVerified) {
            if (isCardNumberValid() && isRealNameFilled() && isIdCardLengthValid() && isPhoneLengthValid()) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        } else if (isCardNumberValid() && isPhoneLengthValid()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    public boolean isCardNumberValid() {
        // With a matched 16-digit BIN, a stripped entry of 16 digits is valid and one of 15 is
        // not; after onCardBinError, any non-empty entry passes.
        String bankCardNumber = cardNumberEdit.getText().toString().replace(" ", "");
        // && binds tighter than ||. An unmatched BIN counts as valid at any non-zero length.
        return cardBinWatcher.binMatched && bankCardNumber.length() == cardBinWatcher.cardLength || !cardBinWatcher.binMatched && !TextUtils.isEmpty(bankCardNumber);
    }

    @Override
    public void onHintConfirm() {
        ((BindCardContract.Presenter) presenter).bindBankCard(bankInfo);
        showLoading();
    }

    @Override
    public void onHintCancel() {
    }
}
