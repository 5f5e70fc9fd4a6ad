/*
 * Collects a phone number to bind, update or change, with the mode taken from "edit_phone_type".
 * createView shows the country code and sets the title, button text and tip for that mode. The tip
 * also depends on whether "action" is "pay_bind". The watcher enables the button only for an
 * 11-character entry. On click, listener3 either updates the number directly or sends a
 * verification code.
 */
package com.selrivo.youpu.bind;

import android.os.Bundle;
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

public class PhoneBindFragment extends BaseBindPhoneFragment {


    private Button nextButton;

    private int editType;

    private EditText phoneEdit;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // The button is enabled only at exactly 11 characters; 10 or 12 disable it. Before the
            // first edit, the enabled state is whatever the layout gives.
            nextButton.setEnabled(charSequence.length() == 11);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_phone_edit, null);
        TextView countryCode = (TextView) view.findViewById(R.id.country_code);
        nextButton = (Button) view.findViewById(R.id.next_step);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        NavBar navBar = (NavBar) view.findViewById(R.id.nav_bar);
        nextButton.setOnClickListener(this);
        Bundle extra = getArguments();
        String cCode = extra.getString("countryCode");
        // A missing or empty "countryCode" both fall back to the default_code resource.
        cCode = TextUtils.isEmpty(cCode) ? getString(R.string.default_code) : cCode;
        countryCode.setText(String.format(getString(R.string.code_format), cCode));
        TextView tipView = (TextView) view.findViewById(R.id.edit_phone_tip);
        String phoneBound = extra.getString("edit_phone_bound");
        editType = extra.getInt("edit_phone_type");
        String action = extra.getString("action");
        String title = "";
        if (editType == 1) {
            title = getString(R.string.bind_phone);
            nextButton.setText(R.string.next_step);
            if (TextUtils.equals("pay_bind", action)) {
                tipView.setText(R.string.bind_phone_tip3);
            } else {
                tipView.setText(R.string.bind_phone_tip2);
            }
        } else if (editType == 2) {
            title = getString(R.string.update_phone);
            nextButton.setText(R.string.next_step);
            // If "edit_phone_bound" is absent, String.format writes the literal "null" into the
            // tip.
            tipView.setText(String.format(getString(R.string.update_phone_tip2), phoneBound));
        } else {
            // This branch sets no tip, so tipView keeps the layout's text.
            title = getString(R.string.change_phone);
            nextButton.setText(R.string.bind_phone_finish);
        }
        navBar.setTitle(title);
        phoneEdit.addTextChangedListener(phoneWatcher);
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
                // Only mode 3 updates directly; every other mode goes through sendPhoneVerify with
                // the mode passed along.
                if (editType == 3) {
                    listener3.updatePhone(phoneEdit.getText().toString());
                } else {
                    listener3.sendPhoneVerify(editType, phoneEdit.getText().toString());
                }
                break;
        }
    }

    @Override
    protected boolean isBindEnabled() {
        return false;
    }
}
