/*
 * Hosts the draft list fragment under a nav bar whose right button switches the fragment in and
 * out of delete mode. The fragment is created and placed in the container during init.
 * updateRightMode lets the caller enable or disable that button depending on whether any drafts
 * exist, and the label swaps between "完成" and the edit string on each tap.
 */
package com.selrivo.youpu.user;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Draft;

import java.util.List;

/**
 * 草稿箱Activity
 *
 */
public class DraftActivity extends MFragmentActivity2 {

    private DraftListFragment draftFragment;

    private NavBar navBar;

    private AntiFastClickListener clickListener = new AntiFastClickListener() {
        @Override
        public void onValidClick(View v) {
            switch (v.getId()) {
                case R.id.nav_left_bt:
                case R.id.nav_left_tv:
                    onBackPressed();
                    break;
                case R.id.nav_right_tv:
                    // The label is chosen from the mode before it flips: entering delete mode
                    // shows "完成", and leaving it shows the edit text.
                    if (!draftFragment.isDeleteMode()) {
                        navBar.setRightText("完成");
                    } else {
                        navBar.setRightText(getResources().getString(R.string.edit));
                    }
                    draftFragment.setDeleteMode(!draftFragment.isDeleteMode());
                default:
                    break;
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_draft);
        navBar = (NavBar) findViewById(R.id.nav_bar);

        navBar.setOnClickListener(clickListener);
        navBar.setOnClickListener(clickListener);
        navBar.setRightText(true,getResources().getColor(R.color.color_fa4f52));

        // Replaces whatever sits in fragment_container with a new DraftListFragment on each init.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        draftFragment = new DraftListFragment();
        transaction.replace(R.id.fragment_container, draftFragment);

        transaction.commit();
    }

    /**
     * A null or empty list disables the right button, so delete mode can't be entered with nothing
     * to delete; otherwise the button shows as text.
     */
    public void updateRightMode(List<Draft> draftList) {
        if (draftList == null || draftList.size() == 0) {
            navBar.setRightMode(NavBar.RightMode.DISABLED);
        } else
            navBar.setRightMode(NavBar.RightMode.TEXT);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is reported on every back press, whether or not any draft changed.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
