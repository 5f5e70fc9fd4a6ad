/*
 * Shows the common-apps fragment under a nav bar with a title image. The nav bar's left button
 * closes the screen, and no result is returned to the caller.
 */
package com.selrivo.youpu.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.view.NavBar;

/**
 * 应用中心页面
 */
public class AppCenterActivity extends MFragmentActivity2 implements View.OnClickListener {

    private NavBar navBar;
    private Fragment fragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_center);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitleImage(R.drawable.icon_app_insert);
        navBar.setOnClickListener(this);
        addFragment();
    }

    private void addFragment() {
        fragment = new AppCommonUseFragment2();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Only nav_left_bt is handled, and other nav bar clicks are ignored.
        switch (v.getId()) {
            case R.id.nav_left_bt:
                finish();
                break;
        }
    }
}
