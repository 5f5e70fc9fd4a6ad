package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.contract.DeviceVerifyContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.DeviceVerifyPresenter;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.ui.base.BaseDialogFragment;
import com.ralnebex.redpacketui.utils.PhoneMaskUtils;

/**
 * Confirms a new device with the SMS code sent to the user's phone; the target fragment then
 * sends the packet again (onSmsCodeVerified).
 */
public class SmsCodeDialog extends BaseDialogFragment implements View.OnClickListener, DeviceVerifyContract.View {
    public interface SmsCodeCallback {
        void onSmsCodeVerified();
    }

    private String phoneNo;
    private String billRef;
    private EditText codeEdit;
    private SmsCodeCallback callback;

    public static SmsCodeDialog newInstance(String phoneNo, String billRef) {
        SmsCodeDialog dialog = new SmsCodeDialog();
        Bundle args = new Bundle();
        args.putString("phone_no", phoneNo);
        args.putString("bill_ref", billRef);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phoneNo = getArguments().getString("phone_no");
            billRef = getArguments().getString("bill_ref");
        }
        if (getTargetFragment() instanceof SmsCodeCallback) {
            callback = (SmsCodeCallback) getTargetFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_pay_sms_dialog;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new DeviceVerifyPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        TextView phoneText = (TextView) view.findViewById(R.id.tv_phone_number);
        phoneText.setText(String.format(getString(R.string.str_format_send_sms), PhoneMaskUtils.maskPhone(phoneNo)));
        codeEdit = (EditText) view.findViewById(R.id.et_sms_code);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_resend_code).setOnClickListener(this);
        view.findViewById(R.id.btn_sms_closed).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            String code = codeEdit.getText().toString();
            if (code.length() == 0) {
                showToast(getString(R.string.str_input_sms_code));
                return;
            }
            showLoading();
            ((DeviceVerifyContract.Presenter) presenter).verifySmsCode(code, billRef);
        } else if (v.getId() == R.id.btn_resend_code) {
            showLoading();
            ((DeviceVerifyContract.Presenter) presenter).applySmsCode();
        } else {
            dismiss();
        }
    }

    @Override
    public void onApplySmsSuccess(String newBillRef) {
        hideLoading();
        billRef = newBillRef;
    }

    @Override
    public void onApplySmsError(String code, String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onVerifySmsSuccess() {
        hideLoading();
        dismiss();
        if (callback != null) {
            callback.onSmsCodeVerified();
        }
    }

    @Override
    public void onVerifySmsError(String code, String message) {
        hideLoading();
        showToast(message);
    }
}
