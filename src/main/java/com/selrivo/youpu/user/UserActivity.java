/*
 * Hosts a user profile page and picks which fragment to show by comparing the user_id extra with
 * the signed-in user's id. The user's own profile gets UserFragment2 under an opaque nav bar,
 * while another user's profile gets OtherUserFragment under a transparent nav bar with white text,
 * each in its own container. The nav bar is exposed through INavBar.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class UserActivity extends MFragmentActivity2 implements INavBar {

    private NavBar navBar;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.user);

        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(navClickListener);

        // Defaults to -1 when the extra is missing, which leads to the other-user branch unless
        // the manager's user id is also -1.
        int otherUserId = getIntent().getIntExtra("user_id", -1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (otherUserId == UserInfoManager.getInstance().getMuserId()) {
            navBar.setBackgroundColor(getResources().getColor(R.color.nav_bg));
            ft.replace(R.id.fragment_container_2, new UserFragment2());
        } else {
            navBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            navBar.setAllTextColor(getResources().getColor(R.color.color_white));
            // Uses a different container from the own-profile case and passes the id to the
            // fragment.
            ft.replace(R.id.fragment_container, OtherUserFragment.newInstance(otherUserId));
        }
        ft.commit();
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    /**
     * Left empty, so title updates requested through INavBar have no effect here.
     */
    @Override
    public void updateNavTitle(String title) {
    }

    /**
     * Goes back only when the clicked view's id is nav_left_bt.
     */
    private AntiFastClickListener navClickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View view) {
            switch (view.getId()) {
            case R.id.nav_left_bt:
                UserActivity.this.onBackPressed();
                break;
            default:
                break;
            }
        }
    };
}
