package com.ralnebex.redpacketui.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnebex.redpacketsdk.RedPacket;
import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketsdk.utils.RPPreferenceManager;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.callback.TextWatcherAdapter;
import com.ralnebex.redpacketui.utils.AvatarTransformation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Transfer to one user: amount within the transfer limits, then the same pay dialogs as a
 * packet. The sent transfer is reported to the send callback and returned to the caller as
 * "money_transfer_amount" and "money_transfer_time".
 */
public class TransferFragment extends SendPacketFragment {
    private EditText amountEdit;
    private Button transferButton;
    private PayPwdDialog pwdDialog;

    public static TransferFragment newInstance(RedPacketInfo redPacketInfo) {
        TransferFragment fragment = new TransferFragment();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_transfer_packet;
    }

    @Override
    protected View findTargetView(View view) {
        return view.findViewById(R.id.target_layout);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView nameText = (TextView) view.findViewById(R.id.tv_transfer_name);
        nameText.setText(redPacketInfo.receiverNickname);
        if (!TextUtils.isEmpty(redPacketInfo.receiverAvatarUrl)) {
            Glide.with(context).load(redPacketInfo.receiverAvatarUrl).error(R.drawable.rp_avatar)
                    .placeholder(R.drawable.rp_avatar).transform(new AvatarTransformation(context))
                    .into((android.widget.ImageView) view.findViewById(R.id.iv_transfer_icon));
        }
        amountEdit = (EditText) view.findViewById(R.id.et_transfer_money);
        transferButton = (Button) view.findViewById(R.id.btn_transfer_money);
        setSendButton(transferButton); // the base's pay dialogs and errors enable it again
        transferButton.setEnabled(false);
        transferButton.setOnClickListener(this);
        amountEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                transferButton.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        double amount;
        try {
            amount = Double.parseDouble(amountEdit.getText().toString());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        double min = Double.valueOf(RPPreferenceManager.getInstance().getMinTransferMoney());
        double max = Double.valueOf(RPPreferenceManager.getInstance().getMaxTransferMoney());
        if (amount <= 0) {
            showToast(getString(R.string.input_transfer_error));
        } else if (amount < min || (max > 0 && amount > max)) {
            showToast(String.format(getString(R.string.input_transfer_limited), String.valueOf(min), String.valueOf(max)));
        } else {
            redPacketInfo.redPacketAmount = String.format(Locale.US, "%.2f", amount);
            transferButton.setEnabled(false);
            showProgress();
            presenter.getTransferInfo(redPacketInfo);
        }
    }

    /**
     * The password dialog of a transfer sends a transfer (from tag 101).
     */
    @Override
    public void showPwdDialog(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        hideProgress();
        transferButton.setEnabled(true);
        if (pwdDialog != null) {
            pwdDialog.dismiss();
        }
        pwdDialog = PayPwdDialog.newInstance(redPacketInfo, payInfo, 101);
        pwdDialog.setTargetFragment(this, 0);
        if (getActivity() != null) {
            pwdDialog.show(obtainFragmentManager(getActivity()), "pwdPayDialog");
        }
    }

    /**
     * A paid transfer is sent as a transfer, not as a packet.
     */
    @Override
    public void onPaySuccess(RedPacketInfo redPacketInfo) {
        this.redPacketInfo = redPacketInfo;
        presenter.sendTransferPacket(redPacketInfo);
        showProgress();
    }

    @Override
    public void sendTransferToChat(String transferId) {
        hideProgress();
        redPacketInfo.redPacketId = transferId;
        redPacketInfo.myAmount = redPacketInfo.redPacketAmount;
        redPacketInfo.transferTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        if (RedPacket.getInstance().getRPSendPacketCallback() != null) {
            RedPacket.getInstance().getRPSendPacketCallback().onSendPacketSuccess(redPacketInfo);
        }
        if (getActivity() != null) {
            Intent data = new Intent();
            data.putExtra("money_transfer_amount", redPacketInfo.redPacketAmount);
            data.putExtra("money_transfer_time", redPacketInfo.transferTime);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void sendTransferError(int code, String msg) {
        hideProgress();
        transferButton.setEnabled(true);
        sendPacketError(code, msg);
    }
}
