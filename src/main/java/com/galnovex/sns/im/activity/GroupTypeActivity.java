/*
 * Lets the user pick a group type for a new group, hosting the choice in swappable fragments. init
 * shows GroupTypeFragment. selectInnerGroupType pushes InnerGroupTypeFragment onto the back stack
 * and turns the nav bar's right side into a save button. setFinishResult closes the screen with
 * RESULT_OK and a flag telling whether an inner group was chosen. onBackPressed pops back to the
 * first fragment before it ever finishes the screen.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.GroupTypeFragment;
import com.galnovex.sns.im.activity.fragment.InnerGroupTypeFragment;

public class GroupTypeActivity extends MFragmentActivity2 {

    // 创建公共群
    public static final int COMMON_GROUP_TAG = 1;

    // 创建内部群
    public static final int INNER_GROUP_TAG = 2;

    public static final String EXTRA_GROUP_MEMBER_IDS = "member_ids";

    public static final String EXTRA_GROUP_QZBEAN_ID = "qzBean_id";

    public static final String EXTRA_GROUP_QZBEAN_NAME = "qzBean_name";

    public static final String EXTRA_GROUP_IS_INNERGROUP = "isInGroup";

    private Fragment mFragment;

    private NavBar navBar;

    public static void startGroupTypeActivity(Context context, String memberIds) {
        Intent intent = new Intent(context, GroupTypeActivity.class);
        intent.putExtra(EXTRA_GROUP_MEMBER_IDS, memberIds);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity so it can receive the result; passing any other kind of
     * Context throws ClassCastException.
     */
    public static void startGroupTypeActivityForResult(Context context, String memberIds, int requestCode) {
        Intent intent = new Intent(context, GroupTypeActivity.class);
        intent.putExtra(EXTRA_GROUP_MEMBER_IDS, memberIds);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_type);
        navBar = (NavBar) findViewById(R.id.nav_bar);

        GroupTypeFragment fragment = new GroupTypeFragment();
        fragment.setActivity(this);
        replaceFragment(fragment, false, null);
    }

    /**
     * Records the fragment being shown and swaps it into the content container; only when
     * add2BackStack is true can onBackPressed later pop back from it.
     */
    private void replaceFragment(Fragment f, boolean add2BackStack, String tag) {
        mFragment = f;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.select_grouptype_content, f, tag);
        if (add2BackStack) {
            ft.addToBackStack(tag);
        }
        ft.commit();
    }

    /**
     * Sets the inner-group title, a save text button and the click listener on the nav bar before
     * pushing the fragment onto the back stack, so that back can undo the switch.
     */
    public void selectInnerGroupType() {
        navBar.setTitle(R.string.select_inner_group_companies);
        navBar.setRightMode(NavBar.RightMode.TEXT);
        navBar.setRightText(getString(R.string.btn_save));
        navBar.setOnClickListener(mAntiFastClickListener);
        InnerGroupTypeFragment fragment = new InnerGroupTypeFragment();
        fragment.setActivity(this);
        replaceFragment(fragment, true, null);
    }

    /**
     * Any tag other than INNER_GROUP_TAG, such as COMMON_GROUP_TAG, reports false under
     * EXTRA_GROUP_IS_INNERGROUP; the result code is RESULT_OK either way and the activity
     * finishes.
     */
    public void setFinishResult(int groupTag) {
        Intent intent = new Intent();
        if(groupTag==INNER_GROUP_TAG){
            intent.putExtra(EXTRA_GROUP_IS_INNERGROUP, true);
        }else{
            intent.putExtra(EXTRA_GROUP_IS_INNERGROUP, false);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Tapping the nav bar's right text finishes with the inner-group result; the left button acts
     * as back.
     */
    private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {

        @Override
        public void onValidClick(View v) {
            if (v.getId() == R.id.nav_right_tv) {
                setFinishResult(INNER_GROUP_TAG);
            } else if (v.getId() == R.id.nav_left_bt) {
                onBackPressed();
            }
        }
    };

    /**
     * popBackStackImmediate returns false when only the first fragment is showing, so the screen
     * closes. Otherwise the inner chooser was popped, and the nav bar gets back the group-type
     * title with its right side disabled.
     */
    @Override
    public void onBackPressed() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        } else {
            navBar.setTitle(getString(R.string.select_group_type));
            navBar.setRightMode(NavBar.RightMode.DISABLED);
        }
    }

}
