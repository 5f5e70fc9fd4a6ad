/*
 * Shows the current user's friend list and is the entry point for adding friends. init inflates
 * the layout, sets up the nav bar with a title and a right-hand text button, and places a
 * MyFriendsFragment into the fragment container with "mode" 0 and search shown. Nav bar clicks go
 * through an anti-fast-click listener: the left button closes the screen and the right text opens
 * AddFriendActivity. Item clicks open the user info page, and a returning new-friend result makes
 * the held fragment reload.
 */
package com.selrivo.youpu.contacts.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.UserData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class MyFriendsActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {
    public static final int REQUEST_CODE_NEW_FRIEND = 1;

    private AntiFastClickListener mAntiFastClickListener;
    private MyFriendsFragment mMyFriendsFragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friends);

        initClickListener();

        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setTitle(R.string.address_title_my_friend);
        navBar.setRightMode(NavBar.RightMode.TEXT);
        navBar.setRightText(getString(R.string.addFriend_Title));
        navBar.setRightText(true, this.getResources().getColor(R.color.color_26));
        // One listener serves the nav bar, and onValidClick tells the buttons apart by view id.
        navBar.setOnClickListener(mAntiFastClickListener);


        Bundle bundle = new Bundle();
        bundle.putInt("mode", 0);
        bundle.putBoolean("extra_show_search", true);
        mMyFriendsFragment = new MyFriendsFragment();
        mMyFriendsFragment.setArguments(bundle);

        // The fragment is kept in mMyFriendsFragment so that onActivityResult can call refreshData
        // on it later.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mMyFriendsFragment).commit();
    }

    private void initClickListener() {
        mAntiFastClickListener = new AntiFastClickListener() {
            @Override
            protected void onValidClick(View view) {
                switch (view.getId()) {
                    case R.id.nav_left_bt:
                        finish();
                        break;
                    case R.id.nav_right_tv:
                        Intent intent = new Intent(MyFriendsActivity.this, AddFriendActivity.class);
                        MyFriendsActivity.this.startActivity(intent);
                        break;
                }
            }
        };
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose item is not a UserData, such as a header row, fall through the instanceof
        // check and do nothing.
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof UserData) {
            UserInfoActivity.start(this, ((UserData) object).getMuid());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts NewFriendsActivity itself, so the support library puts the
        // fragment's index in the upper 16 bits of requestCode. Masking with 0xffff recovers the
        // plain code 1. Any result code triggers the refresh, including a cancel.
        if ((requestCode & 0xffff) == REQUEST_CODE_NEW_FRIEND) {
            mMyFriendsFragment.refreshData();
        }
    }

}
