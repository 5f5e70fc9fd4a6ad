package com.selrivo.youpu.reg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selrivo.youpu.LoginPresenter;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.contants.ESNConstants;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.task.MAsyncTask;
import com.galnovex.chaoke.base.esn.util.HttpResultUtil;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Jmodel;
import com.galnovex.chaoke.base.esn.vo.http.CommonDataParser;
import com.galnovex.chaoke.base.esn.vo.http.NewRequestModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Last step of registration, after the phone is verified: the real name and a password. The
 * phone is kept as "lastPhone"; the verified phone (the sessid of its code), the name and the
 * password make the account, which logs in and goes on to join or create a company.
 */
public class UserInfoActivity extends MFragmentActivity implements MAsyncTask.NewOnTaskListener {

    private EditText nameEdit;
    private EditText passwordEdit;

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
                case R.id.btn_next:
                    next();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_user_info);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.reg_user_info_title);
        navBar.setOnClickListener(clickListener);
        nameEdit = (EditText) findViewById(R.id.et_real_name);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        String socialName = getIntent().getStringExtra("social_name");
        if (!TextUtils.isEmpty(socialName)) {
            nameEdit.setText(socialName);
        }
        findViewById(R.id.btn_next).setOnClickListener(clickListener);
    }

    private void next() {
        String realName = nameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(this, getString(R.string.reg_name_empty));
            return;
        }
        if (password.length() < 6) {
            ToastUtil.showToast(this, getString(R.string.reg_password_short));
            return;
        }
        String phone = getIntent().getStringExtra("phone_num");
        if (!TextUtils.isEmpty(phone)) {
            SharedPreferencesUtil.saveString(this, "lastPhone", phone);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(Util.isMobileNum(phone) ? "phone" : "email", phone);
        params.put("sessid", getIntent().getStringExtra("extra_sessid"));
        params.put("realName", realName);
        params.put("password", password);
        MAsyncTask.doPost(new NewRequestModel(null, ESNConstants.InvokeRequestCategory.NLUSER,
                ESNConstants.RequestInterface.INVOKE_NLUSER_REGISTER, params, 2), new CommonDataParser(), this);
    }

    @Override
    public void onPreExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface) {
    }

    /**
     * The account is made: it logs in as the login screen does, which opens CreateOrJoinCompanyActivity
     * (an account of no company) with its token, user name and password.
     */
    @Override
    public void onPostExecute(MAsyncTask.TaskMessage taskMessage, ESNConstants.RequestInterface requestInterface, Object data) {
        Jmodel jmodel = (Jmodel) data;
        if (!"0".equals(jmodel.getError_code())) {
            HttpResultUtil.showErrorByTipLevel(this, jmodel);
            return;
        }
        LoginPresenter presenter = new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override
            public void showLoading(int messageId) {
                showProgressDialog(messageId);
            }

            @Override
            public void hideLoading() {
                dismissProgressDialog();
            }

            @Override
            public void onLoginSuccess() {
                finish();
            }

            @Override
            public void onLoginError(Jmodel jmodel) {
                HttpResultUtil.showErrorByTipLevel(UserInfoActivity.this, jmodel);
            }
        });
        presenter.setSocialInfo(getIntent().getStringExtra("social_openid"), getIntent().getStringExtra("social_platform"),
                getIntent().getStringExtra("social_name"));
        presenter.login(getIntent().getStringExtra("phone_num"), passwordEdit.getText().toString(), Util.getDeviceId(this));
    }
}
