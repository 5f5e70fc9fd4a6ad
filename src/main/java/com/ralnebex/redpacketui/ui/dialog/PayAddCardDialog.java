/*
 * Payment sheet for a red-packet amount whose only payment action is adding a bank card. It reads
 * the packet, the pay data and the display tags from its arguments in onCreate, then shows the
 * amount, an optional greyed-out balance row, and a title chosen by fromTag. Tapping the add-card
 * row starts RPBankCardActivity in pay mode with the amount. A successful result is copied into
 * the PayInfo, which gets a one-entry card list before the callback is told and the sheet is
 * dismissed.
 */
package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.AddBankCardCallback;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;

import java.util.ArrayList;

public class PayAddCardDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * fromTag stays 0 when the shorter factory is used, since Bundle.getInt returns 0 for a
     * missing key; only 101 and 102 change the title.
     */
    private int showTag, fromTag = 0;
    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;
    /**
     * Set by setCallback or taken from the target fragment in onCreate; onActivityResult calls it
     * directly, so one of these must be set before a card result arrives.
     */
    private AddBankCardCallback callback;

    public static PayAddCardDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int showTag) {
        PayAddCardDialog dialog = new PayAddCardDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("show_tag", showTag);
        dialog.setArguments(args);
        return dialog;
    }

    public static PayAddCardDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo, int showTag,
                                               int fromTag) {
        PayAddCardDialog dialog = new PayAddCardDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        args.putInt("show_tag", showTag);
        args.putInt("from_tag", fromTag);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(AddBankCardCallback callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_pay_add_card_dialog;
    }

    @Override
    protected View getTargetView(View rootView) {
        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        TextView payAmountTv = (TextView) rootView.findViewById(R.id.tv_pay_money_amount);
        TextView payChangeBalanceTv = (TextView) rootView.findViewById(R.id.tv_pay_change_balance);
        ImageView changeIconIv = (ImageView) rootView.findViewById(R.id.iv_change_icon);
        ImageView changeArrowIv = (ImageView) rootView.findViewById(R.id.iv_change_arrow);
        ImageView closeIv = (ImageView) rootView.findViewById(R.id.iv_pay_closed);
        View changeLayout = rootView.findViewById(R.id.layout_pay_change);
        View addCardLayout = rootView.findViewById(R.id.layout_pay_add_card);
        View divTop = rootView.findViewById(R.id.divider_top);
        closeIv.setOnClickListener(this);
        addCardLayout.setOnClickListener(this);
        // The amount is shown only when the packet has one, and it is parsed as a double before
        // formatting.
        if (!TextUtils.isEmpty(redPacketInfo.redPacketAmount)) {
            payAmountTv.setText(String.format(getString(R.string.detail_money_sign),
                    formatAmount(Double.valueOf(redPacketInfo.redPacketAmount))));
        }
        // showTag 0 hides the balance row and its divider. Any other value shows the balance but
        // non-clickable, grey and without an arrow, so it cannot be chosen.
        if (showTag == 0) {
            divTop.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
        } else {
            changeLayout.setClickable(false);
            payChangeBalanceTv.setTextColor(getResources().getColor(R.color.rp_text_unselected));
            changeIconIv.setImageResource(R.drawable.rp_change_icon_grey);
            changeArrowIv.setVisibility(View.GONE);
            payChangeBalanceTv.setText(String.format(getResources().getString(R.string.my_change), formatAmount(payInfo.balance)));
        }
        TextView tv = (TextView) rootView.findViewById(R.id.tv_add_card_title);
        // Any other fromTag value keeps the title from the layout.
        if (this.fromTag == 101) {
            tv.setText(R.string.transfer_money);
        } else if (this.fromTag == 102) {
            tv.setText(R.string.change_recharge);
        }
    }

    @Override
    public IBasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1, the add-card launch in onClick, is handled;
        // a cancelled result leaves the sheet open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // "extra_bank_info" is the key that BindBankCardFragment.onApplyPaySuccess
                    // sets on its result.
                    BankInfo bankInfo = data.getParcelableExtra("extra_bank_info");

                    payInfo.billRef = bankInfo.billRef;
                    payInfo.cardNo = bankInfo.cardNo;
                    payInfo.bankName = bankInfo.bankName;
                    payInfo.cardSuffix = bankInfo.cardSuffix;
                    payInfo.IDNo = bankInfo.IDNo;
                    payInfo.realName = bankInfo.realName;
                    payInfo.phoneNo = bankInfo.phoneNo;

                    // Marks the payment as card-based with payType 1, the same type given to the
                    // new list entry.
                    payInfo.isBindCard = true;
                    payInfo.payType = 1;

                    PayTypeInfo payTypeInfo = new PayTypeInfo();
                    payTypeInfo.cardSuffix = bankInfo.cardSuffix;
                    payTypeInfo.bankName = bankInfo.bankName;
                    payTypeInfo.phoneNo = bankInfo.phoneNo;
                    // The new entry's limits are fixed values, not data from the result.
                    payTypeInfo.singleLimit = "200";
                    payTypeInfo.singleDayLimit = "10000";
                    payTypeInfo.jdAvailable = true;
                    payTypeInfo.payType = 1;

                    ArrayList<PayTypeInfo> bankInfos = new ArrayList<>();
                    bankInfos.add(payTypeInfo);
                    // Replaces any existing card list with just the new card.
                    payInfo.bankInfoList = bankInfos;
                    callback.onBankCardAdded(redPacketInfo, payInfo);
                    closeDialog();
                    break;
            }
        }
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
        if (v.getId() == R.id.layout_pay_add_card) {
            Intent bcIntent = new Intent(getActivity(), RPBankCardActivity.class);
            // bind_from_tag 1 puts the binding form in pay mode, which sends applyPay with this
            // amount and returns the card as the activity result.
            bcIntent.putExtra("bind_from_tag", 1);
            bcIntent.putExtra("extra_charge_amount", redPacketInfo.redPacketAmount);
            startActivityForResult(bcIntent, 1);
        }
        if (v.getId() == R.id.iv_pay_closed) {
            closeDialog();
        }
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A target fragment that is not an AddBankCardCallback fails here, with a clearer message,
        // at creation rather than at the first card result.
        if (getTargetFragment() != null) {
            try {
                callback = (AddBankCardCallback) getTargetFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException("Calling Fragment must " + "implement AddBankCardCallback");
            }
        }
        // initViews relies on redPacketInfo, payInfo and the tags, which are set only here.
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
            showTag = getArguments().getInt("show_tag");
            this.fromTag = getArguments().getInt("from_tag");
        }
    }

}
