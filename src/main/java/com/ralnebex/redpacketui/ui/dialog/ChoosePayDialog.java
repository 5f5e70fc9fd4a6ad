package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketsdk.bean.PayTypeInfo;
import com.ralnebex.redpacketsdk.bean.RedPacketInfo;
import com.ralnebex.redpacketui.R;

import java.util.Locale;

/**
 * Lets the user pick how to pay: change balance (payType 0), a bound card (1), Alipay (3) or
 * WeChat (4), as far as the pay info offers them. The pick goes back through onPayInfoChanged;
 * going back without a pick through onPayInfoRefreshed.
 */
public class ChoosePayDialog extends DialogFragment implements View.OnClickListener {
    public interface Callback {
        void onPayInfoRefreshed(RedPacketInfo redPacketInfo, PayInfo payInfo);

        void onPayInfoChanged(RedPacketInfo redPacketInfo, PayInfo payInfo);
    }

    public interface Callback2 extends Callback {
    }

    private RedPacketInfo redPacketInfo;
    private PayInfo payInfo;
    private Callback callback;

    public static ChoosePayDialog newInstance(RedPacketInfo redPacketInfo, PayInfo payInfo) {
        ChoosePayDialog dialog = new ChoosePayDialog();
        Bundle args = new Bundle();
        args.putParcelable("money_info", redPacketInfo);
        args.putParcelable("pay_info", payInfo);
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            redPacketInfo = getArguments().getParcelable("money_info");
            payInfo = getArguments().getParcelable("pay_info");
        }
        if (callback == null && getTargetFragment() instanceof Callback) {
            callback = (Callback) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.rp_choose_pay_dialog, container, false);
        view.findViewById(R.id.ib_choose_pay_back).setOnClickListener(this);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.pay_type_list);
        if (payInfo.isChangeSupported) {
            addRow(inflater, list, 0, -1, getString(R.string.rp_str_change_balance),
                    String.format(getString(R.string.my_change), String.format(Locale.US, "%.2f", payInfo.balance)));
        }
        for (int i = 0; i < payInfo.bankInfoList.size(); i++) {
            PayTypeInfo card = payInfo.bankInfoList.get(i);
            addRow(inflater, list, 1, i, card.bankName + " (" + card.cardSuffix + ")",
                    card.jdAvailable ? "" : getString(R.string.choose_pay_jd_limit));
        }
        if (payInfo.isAliPaySupported) {
            addRow(inflater, list, 3, -1, getString(R.string.ali_pay), "");
        }
        if (payInfo.isWxPaySupported) {
            addRow(inflater, list, 4, -1, getString(R.string.wx_pay), "");
        }
        return view;
    }

    private void addRow(LayoutInflater inflater, LinearLayout list, final int payType, final int cardIndex,
                        String name, String limit) {
        View row = inflater.inflate(R.layout.rp_choose_pay_list_item, list, false);
        ((TextView) row.findViewById(R.id.tv_pay_type)).setText(name);
        ((TextView) row.findViewById(R.id.tv_pay_type_limit)).setText(limit);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(payType, cardIndex);
            }
        });
        list.addView(row);
    }

    private void choose(int payType, int cardIndex) {
        payInfo.payType = payType;
        if (cardIndex >= 0) {
            PayTypeInfo card = payInfo.bankInfoList.get(cardIndex);
            payInfo.bankCardId = card.bankCardId;
            payInfo.bankName = card.bankName;
            payInfo.cardSuffix = card.cardSuffix;
            payInfo.phoneNo = card.phoneNo;
        }
        dismiss();
        if (callback != null) {
            callback.onPayInfoChanged(redPacketInfo, payInfo);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onPayInfoRefreshed(redPacketInfo, payInfo);
        }
    }
}
