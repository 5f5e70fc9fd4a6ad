package com.ralnebex.redpacketui.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnebex.redpacketsdk.bean.BankInfo;
import com.ralnebex.redpacketsdk.contract.SetPayPwdContract;
import com.ralnebex.redpacketsdk.presenter.IBasePresenter;
import com.ralnebex.redpacketsdk.presenter.impl.SetPayPwdPresenter;
import com.ralnebex.redpacketsdk.utils.SHA256Util;
import com.ralnebex.redpacketui.R;
import com.ralnebex.redpacketui.gridpasswordview.GridPasswordView;
import com.ralnebex.redpacketui.ui.activity.RPBankCardActivity;
import com.ralnebex.redpacketui.ui.base.BaseFragment2;

/**
 * Sets the six-digit pay password: typed twice, then sent as its SHA-256. Back on the second
 * entry returns to the first.
 */
public class SetPayPasswordFragment extends BaseFragment2 implements SetPayPwdContract.View {
    private GridPasswordView passwordView;
    private TextView hintText;
    private TextView errorText;
    private String firstPassword;

    public static SetPayPasswordFragment newInstance(String realName) {
        SetPayPasswordFragment fragment = new SetPayPasswordFragment();
        Bundle args = new Bundle();
        args.putString("real_name", realName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rp_fragment_set_pay_password;
    }

    @Override
    public IBasePresenter createPresenter() {
        return new SetPayPwdPresenter();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        hintText = (TextView) view.findViewById(R.id.tv_pay_password_hint);
        errorText = (TextView) view.findViewById(R.id.tv_set_pay_error_hint);
        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_pay_inputView);
        hintText.setText(R.string.tv_password_hint_one);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String password) {
                errorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onInputFinished(String password) {
                onPasswordEntered(password);
            }
        });
    }

    private void onPasswordEntered(String password) {
        if (firstPassword == null) {
            firstPassword = password;
            hintText.setText(R.string.tv_password_hint_two);
            setBindState(2);
            passwordView.clearPassword();
        } else if (firstPassword.equals(password)) {
            BankInfo bankInfo = new BankInfo();
            bankInfo.payPassword = SHA256Util.SHA256(password);
            showLoading();
            ((SetPayPwdContract.Presenter) presenter).setPayPwd(bankInfo);
        } else {
            errorText.setText(R.string.two_password_not);
            errorText.setVisibility(View.VISIBLE);
            restart();
        }
    }

    private void restart() {
        firstPassword = null;
        hintText.setText(R.string.tv_password_hint_one);
        setBindState(1);
        passwordView.clearPassword();
    }

    private void setBindState(int state) {
        if (getActivity() instanceof RPBankCardActivity) {
            ((RPBankCardActivity) getActivity()).setBindState(state);
        }
    }

    /**
     * Called by the bank card screen while the password is typed the second time.
     */
    public void onBackPressed() {
        restart();
    }

    @Override
    public void toChangActivity() {
        hideLoading();
        ((SetPayPwdContract.Presenter) presenter).updateSetting();
        showToast(getString(R.string.str_set_psd_success));
        if (getActivity() != null) {
            getActivity().setResult(android.app.Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onPayPwdError(String code, String message) {
        hideLoading();
        showToast(message);
        restart();
    }
}
