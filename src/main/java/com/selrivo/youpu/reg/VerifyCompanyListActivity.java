package com.selrivo.youpu.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.LoginActivity;
import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * Shown after a login whose user has applied to a company that has not yet accepted him: it says
 * so and offers to join or create another company, or to go back to the login screen.
 */
public class VerifyCompanyListActivity extends MFragmentActivity {

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.btn_back_login:
                    backToLogin();
                    break;
                case R.id.btn_join_other:
                    Intent intent = new Intent(VerifyCompanyListActivity.this, CreateOrJoinCompanyActivity.class);
                    intent.putExtra("typeFrom", "fromLogin");
                    intent.putExtra("token", UserInfoManager.getInstance().getAccessToken());
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_company_list);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.verify_company_title);
        navBar.setOnClickListener(clickListener);
        findViewById(R.id.btn_join_other).setOnClickListener(clickListener);
        findViewById(R.id.btn_back_login).setOnClickListener(clickListener);
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }

    private void backToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
