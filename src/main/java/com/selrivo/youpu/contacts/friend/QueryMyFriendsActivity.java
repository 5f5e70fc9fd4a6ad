/*
 * Hosts one of two add-friend searches, chosen by an int extra. startContact and startMobile put
 * ADD_FRIEND_TYPE 0 or 1 and launch the screen. init reads the extra, sets the nav title and
 * places AddContactFriendFragment or AddMobileFriendFragment. The activity implements INavBar so
 * hosted fragments can change the title or reach the nav bar, which is assigned in init before the
 * fragment is added. Item clicks open the user info page for FriendData rows.
 */
package com.selrivo.youpu.contacts.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.AddContactFriendFragment;
import com.selrivo.youpu.contacts.AddMobileFriendFragment;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class QueryMyFriendsActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener,INavBar{
    public static final String ADD_FRIEND_TYPE = "add_friend_type";
    public static final int TYPE_ADD_CONTACT_FRIEND = 0;//通信录添加好友 0
    public static final int TYPE_ADD_MOBILE_FRIEND = 1;//手机添加好友 1

    private NavBar navBar;
    private AntiFastClickListener mAntiFastClickListener;

    /**
     * Opens the phone-or-email search, type 0.
     */
    public static void startContact(Context context) {
        Intent intent = new Intent(context, QueryMyFriendsActivity.class);
        intent.putExtra(ADD_FRIEND_TYPE, TYPE_ADD_CONTACT_FRIEND);
        context.startActivity(intent);
    }

    /**
     * Opens the mobile-contacts search, type 1.
     */
    public static void startMobile(Context context) {
        Intent intent = new Intent(context, QueryMyFriendsActivity.class);
        intent.putExtra(ADD_FRIEND_TYPE, TYPE_ADD_MOBILE_FRIEND);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contacts_mobile);

        initClickListener();
        navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);

        Fragment fragment = null;
        // Any value other than 0 takes the mobile branch. For example, 1 selects
        // AddMobileFriendFragment. If the key is absent from non-null extras, getInt returns 0 and
        // the contact search is shown.
        int type = getIntent().getExtras().getInt(ADD_FRIEND_TYPE);
        if (type == TYPE_ADD_CONTACT_FRIEND) {
            navBar.setTitle(getString(R.string.search_by_phone_or_email));
            fragment = new AddContactFriendFragment();
        } else {
            navBar.setTitle(getString(R.string.contacts_mobile));
            fragment = new AddMobileFriendFragment();
        }
        replaceFragment(fragment, false, null);
    }

    private void initClickListener() {
        mAntiFastClickListener = new AntiFastClickListener() {
            @Override
            protected void onValidClick(View view) {
                switch (view.getId()) {
                    case R.id.nav_left_bt:
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Replaces the content of the contacts_select_fragment container and adds a back stack entry
     * only when asked; init passes false.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.contacts_select_fragment, fragment,tag);
        if (addToBackStack) {
            t.addToBackStack(tag);
        }

        t.commit();
    }

    /**
     * Called by hosted fragments through INavBar to change the title after init.
     */
    @Override
    public void updateNavTitle(String title) {
        navBar.setTitle(title);
    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only FriendData items open a user page; other adapter items are ignored.
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof FriendData) {
            UserInfoActivity.start(this, ((FriendData) object).getMemberID());
        }
    }
}
