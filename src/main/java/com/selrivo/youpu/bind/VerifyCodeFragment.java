/*
 * Lets the user enter the verification code sent to the number in "phone_number". Submitting
 * rejects an empty field with a toast; otherwise it passes the number and code to
 * listener3.verifyCode. Resend asks listener3 for a new code. updateCountdown toggles the resend
 * button while a countdown runs. The back button closes the flow through isBindEnabled.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.util.ToastUtil;

public class VerifyCodeFragment extends BaseBindPhoneFragment {

    private String phoneNumber;
    private Button resendButton;
    private EditText codeEdit;

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_input_verifycode, null);
        Button inputFinishBtn = (Button) view.findViewById(R.id.input_verify_finish);
        TextView sendVerifyTip = (TextView) view.findViewById(R.id.send_verifycode_tip);
        codeEdit = (EditText) view.findViewById(R.id.verify_code);
        resendButton = (Button) view.findViewById(R.id.resend_code);
        Bundle extra = getArguments();
        phoneNumber = extra.getString("phone_number");
        String action = extra.getString("action");
        if (TextUtils.equals("pay_bind", action)) {
            sendVerifyTip.setText(String.format(getString(R.string.edit_verifycode_tip), phoneNumber));
        } else {
            sendVerifyTip.setText(String.format(getString(R.string.edit_verifycode_tip), phoneNumber));
        }
        inputFinishBtn.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        // Unlike the other bind fragments, this handler does not call super.onClick. The nav back
        // id is handled here, and the boolean from isBindEnabled is ignored.
        switch (view.getId()) {
            case R.id.nav_left_bt:
                isBindEnabled();
                break;
            case R.id.input_verify_finish:
                // Only an empty field is rejected; no length or format check happens here.
                if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    ToastUtil.showToast(getActivity(), "验证码为空");
                } else {
                    listener3.verifyCode(phoneNumber, codeEdit.getText().toString());
                }
                break;
            case R.id.resend_code:
                // Passes -1 as the mode, not a bind mode from the arguments.
                listener3.sendPhoneVerify(-1, phoneNumber);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isBindEnabled() {
        // Calls listener3.close before reporting true; onClick reaches it through the nav back
        // button.
        listener3.close();
        return true;
    }

    /**
     * 重发倒计时
     */
    public void updateCountdown(Message message) {
        // Uses the same what 0 / what 1 protocol as the email countdown. It blocks clicks with
        // setClickable rather than setEnabled, and arg1 fills the count_down format.
        switch (message.what) {
            case 0://倒时间结束
                resendButton.setText(getString(R.string.resend_msg));
                resendButton.setClickable(true);
                break;
            case 1:
                resendButton.setText(String.format(getString(R.string.count_down), message.arg1));
                resendButton.setClickable(false);
                break;
            default:
                break;
        }

    }


}
