package com.selrivo.youpu.reg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * Shown to a user who belongs to no company: create a company, create a group or join a company.
 * The extras it was started with (typeFrom, token, userName, password, realName) go on to the
 * chosen screen.
 */
public class CreateOrJoinCompanyActivity extends MFragmentActivity {

    private final AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                    finish();
                    break;
                case R.id.tv_create_company:
                    open(CreateSpaceCompanyActivity.class);
                    break;
                case R.id.tv_create_group:
                    open(CreateSpaceGroupActivity.class);
                    break;
                case R.id.tv_join_company:
                    open(JoinCompanyActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_or_join_company);
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.create_or_join_company);
        navBar.setOnClickListener(clickListener);
        findViewById(R.id.tv_create_company).setOnClickListener(clickListener);
        findViewById(R.id.tv_create_group).setOnClickListener(clickListener);
        findViewById(R.id.tv_join_company).setOnClickListener(clickListener);
    }

    private void open(Class<?> target) {
        Intent intent = new Intent(this, target);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
    }
}
