package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.TextWatcherAdapter;

/**
 * The packet form: amount (a group also count, and lucky "rand" or equal "avg" shares) and
 * greeting. Sending goes through SendPacketFragment: token, pay info, then the pay dialogs.
 */
public class ChatPacketFragment extends SendPacketFragment {
    private EditText amountEdit;
    private EditText countEdit;
    private EditText greetingEdit;
    private TextView totalText;
    private TextView typeSwitch;
    private Button putMoneyButton;
    private boolean isGroup;
    private boolean isRandom = true;

    public static ChatPacketFragment newInstance(RedPacketInfo redPacketInfo) {
        ChatPacketFragment fragment = new ChatPacketFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return redPacketInfo.chatType == 2 ? R.layout.rp_fragment_group_chat_packet : R.layout.rp_fragment_single_chat_packet;
    }

    @Override
    protected View findTargetView(View view) {
        return view.findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        isGroup = redPacketInfo.chatType == 2;
        contentView = view;
        amountEdit = (EditText) view.findViewById(R.id.et_money_amount);
        greetingEdit = (EditText) view.findViewById(R.id.et_greetings);
        totalText = (TextView) view.findViewById(R.id.tv_money_amount);
        if (isGroup) {
            countEdit = (EditText) view.findViewById(R.id.et_money_count);
            typeSwitch = (TextView) view.findViewById(R.id.tv_change_type);
            putMoneyButton = (Button) view.findViewById(R.id.btn_group_put_money);
            TextView memberCount = (TextView) view.findViewById(R.id.tv_group_count);
            memberCount.setText(String.format(getString(R.string.group_member_count), redPacketInfo.groupMemberCount));
            typeSwitch.setOnClickListener(this);
            countEdit.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable s) {
                    updateTotal();
                }
            });
            updateTypeText();
        } else {
            putMoneyButton = (Button) view.findViewById(R.id.btn_single_put_money);
        }
        amountEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateTotal();
            }
        });
        putMoneyButton.setOnClickListener(this);
        putMoneyButton.setEnabled(false);
    }

    private void updateTypeText() {
        typeSwitch.setText(isRandom ? R.string.group_change_normal : R.string.group_change_random);
        amountEdit.setHint(isRandom ? R.string.group_money_total : R.string.group_money_every);
    }

    private double parse(EditText edit) {
        try {
            return Double.parseDouble(edit.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int count() {
        return isGroup ? (int) parse(countEdit) : 1;
    }

    /**
     * The total to pay: the amount, or for equal shares the amount times the count.
     */
    private double total() {
        double amount = parse(amountEdit);
        return isGroup && !isRandom ? amount * count() : amount;
    }

    private void updateTotal() {
        double total = total();
        totalText.setText(String.format(java.util.Locale.US, "%.2f", total));
        putMoneyButton.setEnabled(total > 0 && count() > 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_change_type) {
            isRandom = !isRandom;
            updateTypeText();
            updateTotal();
            return;
        }
        double total = total();
        int count = count();
        double each = total / count;
        if (count <= 0) {
            showToast(getString(R.string.tip_money_count_zero));
        } else if (total <= 0) {
            showToast(getString(R.string.input_money_zero));
        } else if (each < minLimit) {
            showToast(String.format(getString(R.string.input_money_limited_minimum), String.valueOf(minLimit)));
        } else if (total > limit) {
            showToast(String.format(getString(R.string.input_money_limited), String.valueOf(limit)));
        } else {
            redPacketInfo.redPacketAmount = String.format(java.util.Locale.US, "%.2f", total);
            String greeting = greetingEdit.getText().toString();
            redPacketInfo.redPacketGreeting = TextUtils.isEmpty(greeting) ? greetings[0] : greeting;
            redPacketInfo.totalCount = count;
            redPacketInfo.redPacketType = isGroup ? (isRandom ? "rand" : "avg") : "";
            putMoneyButton.setEnabled(false);
            checkTokenAndSend(redPacketInfo, putMoneyButton);
        }
    }
}
