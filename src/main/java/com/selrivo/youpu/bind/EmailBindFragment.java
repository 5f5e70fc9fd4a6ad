/*
 * Collects an email address to bind, update or change, with the mode taken from the
 * "edit_email_type" argument. createView reads the previous address and sets the title, tip and
 * button text for that mode. While the user types, the watcher switches between a not-verified tip
 * and a new-address tip. The next button either updates the address directly or asks listener2 to
 * send a verification mail. updateResendState then runs the button's resend countdown from Message
 * objects.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class EmailBindFragment extends BaseBindEmailFragment {

    /**
     * Holds the previous address from "last_email". The watcher compares typed text against it,
     * and when it is empty the watcher hides both tips.
     */
    private String email;
    private TextView notVerifyTip;
    private TextView newVerifyTip;
    private Button nextButton;
    private EditText emailField;
    private int editType;

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (!TextUtils.isEmpty(email)) {
                if (TextUtils.equals(charSequence, email)) {
                    notVerifyTip.setVisibility(View.VISIBLE);
                    newVerifyTip.setVisibility(View.GONE);
                    nextButton.setText(R.string.resend_msg);
                } else {
                    notVerifyTip.setVisibility(View.GONE);
                    newVerifyTip.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next_step);
                }
            } else {
                notVerifyTip.setVisibility(View.GONE);
                newVerifyTip.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_email_edit, null);
        emailField = (EditText) view.findViewById(R.id.email);
        Bundle extra = getArguments();
        editType = extra.getInt("edit_email_type");
        email = extra.getString("last_email");
        String boundEmail = extra.getString("bound_email");
        // The text is set before the watcher is added, so prefilling does not fire it; the
        // starting tip visibility is set by hand just below instead.
        emailField.setText(email);
        notVerifyTip = (TextView) view.findViewById(R.id.email_not_verify_tip);
        newVerifyTip = (TextView) view.findViewById(R.id.email_new_verify_tip);
        notVerifyTip.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);

        emailField.addTextChangedListener(emailWatcher);
        nextButton = (Button) view.findViewById(R.id.next_step);
        nextButton.setOnClickListener(this);
        TextView tipView = (TextView) view.findViewById(R.id.edit_email_tip);
        String title = "";
        // Modes 1 and 2 offer resend wording when a previous address exists. Any other value,
        // including 0 from getInt when the key is absent, takes the change branch.
        if (editType == 1) {
            title = getString(R.string.bind_email);
            nextButton.setText(TextUtils.isEmpty(email) ? R.string.next_step : R.string.resend_email);
            tipView.setText(R.string.bind_email_tip);
        } else if (editType == 2) {
            title = getString(R.string.update_email);
            nextButton.setText(TextUtils.isEmpty(email) ? R.string.next_step : R.string.resend_email);
            tipView.setText(String.format(getString(R.string.update_email_tip), boundEmail));
        } else {
            title = getString(R.string.change_email);
            nextButton.setText(R.string.bind_phone_finish);
            tipView.setText(R.string.bind_email_tip);
        }
        NavBar navBar = (NavBar) view.findViewById(R.id.nav_bar);
        navBar.setTitle(title);
        return view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.next_step:
                // Only mode 3 skips verification. Every other mode, 1 and 2 included, goes to
                // sendEmailVerify with the mode passed along.
                if (editType == 3) {
                    listener2.updateEmail(emailField.getText().toString());
                } else {
                    listener2.sendEmailVerify(editType, emailField.getText().toString());
                }
                break;
        }
    }

    /**
     * 重发倒计时
     */
    public void updateResendState(Message message) {
        // what 0 ends the countdown: the resend label returns and the button is enabled again.
        // what 1 shows the remaining count from arg1 (arg1 = 42 formats resend_count_down with 42)
        // and disables the button. Other what values are ignored.
        switch (message.what) {
            case 0://倒时间结束
                nextButton.setText(R.string.resend_email);
                nextButton.setEnabled(true);
                break;
            case 1:
                nextButton.setText(String.format(getString(R.string.resend_count_down), message.arg1));
                nextButton.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isBindEnabled() {
        return false;
    }
}
