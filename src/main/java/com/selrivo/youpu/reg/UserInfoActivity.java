package com.selrivo.youpu.reg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.util.SharedPreferencesUtil;
import com.galnovex.chaoke.base.esn.util.ToastUtil;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * Last step of registration, after the phone is verified: the real name and a password. The
 * phone is kept as "lastPhone" and the user goes on to join or create a company with
 * typeFrom "fromReg" (JoinCompanyActivity sends name, phone and password with the join).
 */
public class UserInfoActivity extends MFragmentActivity {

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
        Intent intent = new Intent(this, CreateOrJoinCompanyActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra("typeFrom", "fromReg");
        intent.putExtra("realName", realName);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }
}
