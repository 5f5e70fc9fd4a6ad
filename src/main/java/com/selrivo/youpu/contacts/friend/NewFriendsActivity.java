/*
 * Shows the incoming friend invitations. init inflates the layout, attaches a back handler to the
 * nav bar and places a NewFriendsFriendFragment into the contacts_select_fragment container. Item
 * clicks whose adapter item is a FriendData open that member's user info page. MyFriendsActivity
 * reloads its list whenever this screen finishes.
 */
package com.selrivo.youpu.contacts.friend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.NewFriendsFriendFragment;
import com.selrivo.youpu.user.UserInfoActivity;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.data.FriendData;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class NewFriendsActivity extends MFragmentActivity2 implements AdapterView.OnItemClickListener {

    private AntiFastClickListener mAntiFastClickListener;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_friends);
        initClickListener();
        NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
        navBar.setOnClickListener(mAntiFastClickListener);

        // Placed with no back stack entry, so the back button leaves the activity.
        replaceFragment(new NewFriendsFriendFragment(), false, null);
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.contacts_select_fragment, fragment,tag);
        // The back stack entry uses the same tag as the fragment; with null, the entry has no
        // name.
        if (addToBackStack) {
            t.addToBackStack(tag);
        }

        t.commit();
    }

    private void initClickListener() {
        mAntiFastClickListener = new AntiFastClickListener() {
            @Override
            protected void onValidClick(View view) {
                // Only the nav bar's left button is handled; other ids are ignored.
                switch (view.getId()) {
                    case R.id.nav_left_bt:
                        finish();
                        break;
                }
            }
        };
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = parent.getAdapter().getItem(position);
        if (object instanceof FriendData) {
            UserInfoActivity.start(this, ((FriendData) object).getMemberID());
        }
    }
}
