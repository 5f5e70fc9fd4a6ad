package com.selrivo.youpu.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.reg.RegActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * Opened when a QQ or WeChat account has no account of this app yet. Binding to an existing
 * account hands the social account back to the login screen (social_name, social_openid,
 * social_platform), where the user logs in; a new account starts the registration with it.
 */
public class BindSocialOauthActivity extends MFragmentActivity {

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                case R.id.btn_bind_account:
                    Intent data = new Intent();
                    copySocialExtras(data);
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case R.id.btn_register:
                    Intent reg = new Intent(BindSocialOauthActivity.this, RegActivity.class);
                    copySocialExtras(reg);
                    startActivity(reg);
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_social_oauth);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.bind_social_title);
        navBar.setOnClickListener(clickListener);
        String name = getIntent().getStringExtra("social_name");
        ((TextView) findViewById(R.id.tv_social_name)).setText(
                String.format(getString(R.string.bind_social_tip), name == null ? "" : name));
        findViewById(R.id.btn_bind_account).setOnClickListener(clickListener);
        findViewById(R.id.btn_register).setOnClickListener(clickListener);
    }

    private void copySocialExtras(Intent target) {
        target.putExtra("social_name", getIntent().getStringExtra("social_name"));
        target.putExtra("social_openid", getIntent().getStringExtra("social_openid"));
        target.putExtra("social_platform", getIntent().getStringExtra("social_platform"));
    }
}
