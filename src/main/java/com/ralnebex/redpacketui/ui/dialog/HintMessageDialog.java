package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.PayInfo;
import com.ralnebex.redpacketui.R;

import java.util.Locale;

/**
 * A hint with OK and, for questions (1000, 1003, 1004), Cancel. The answer goes to the callback
 * that was set, or else to the target fragment when it is a DialogCallback.
 */
public class HintMessageDialog extends DialogFragment implements View.OnClickListener {
    public interface DialogCallback {
        void onHintConfirm();

        void onHintCancel();
    }

    private int hintType;
    private String message;
    private PayInfo payInfo;
    private DialogCallback callback;

    public static HintMessageDialog newInstance(int hintType, String message) {
        HintMessageDialog dialog = new HintMessageDialog();
        Bundle args = new Bundle();
        args.putInt("hint_type", hintType);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * For the pay tips whose text comes from the pay info (1003 card limit, 1004 no-password
     * limit, 1005 single payment limit, 1006 daily limit).
     */
    public static HintMessageDialog newInstance(int hintType, PayInfo payInfo) {
        HintMessageDialog dialog = new HintMessageDialog();
        Bundle args = new Bundle();
        args.putInt("hint_type", hintType);
        args.putParcelable("pay_info", payInfo);
        dialog.setArguments(args);
        return dialog;
    }

    public void setDialogCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hintType = getArguments().getInt("hint_type");
            message = getArguments().getString("message");
            payInfo = getArguments().getParcelable("pay_info");
        }
        if (callback == null && getTargetFragment() instanceof DialogCallback) {
            callback = (DialogCallback) getTargetFragment();
        }
    }

    private String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private String buildMessage() {
        if (payInfo == null) {
            return message;
        }
        switch (hintType) {
            case 1003:
                return String.format(getString(R.string.jd_limit_msg), amount(payInfo.maxJdAvailable));
            case 1004:
                return payInfo.remain == 0 ? getString(R.string.change_limit_zero_msg)
                        : String.format(getString(R.string.change_limit_msg), amount(payInfo.remain));
            case 1005:
                return String.format(getString(R.string.single_limit_msg), String.valueOf(payInfo.singleRemain));
            default:
                return getString(R.string.single_out_msg);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.rp_pay_tips_dialog, container, false);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView msg = (TextView) view.findViewById(R.id.tv_msg);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        title.setText(R.string.hint_title);
        msg.setText(buildMessage());
        boolean question = hintType == 1000 || hintType == 1003 || hintType == 1004;
        if (!question) {
            cancel.setVisibility(View.GONE);
            view.findViewById(R.id.dialog_hint_divider).setVisibility(View.GONE);
            ok.setText(R.string.btn_know);
        }
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.btn_ok) {
            callback.onHintConfirm();
        } else {
            callback.onHintCancel();
        }
    }
}
