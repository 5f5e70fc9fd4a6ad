/*
 * Hosts fragments in R.id.fragment_ft. init shows a QzListFragment built from the intent's extras,
 * and the list calls back into onQzOrder to open an ordering fragment. Order fragments are added
 * to the back stack so Back returns to the list, while the list itself is not. Fragments reach the
 * activity's NavBar through getNavBar.
 */
package com.selrivo.youpu.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.selrivo.youpu.R;
import com.selrivo.youpu.user.quanzi.BaseQzListFragment;
import com.selrivo.youpu.user.quanzi.BaseQzOrderFragment;
import com.selrivo.youpu.user.quanzi.QzListFragment;
import com.selrivo.youpu.user.quanzi.SubQzOrderFragment;
import com.selrivo.youpu.user.quanzi.TopQzOrderFragment;
import com.galnovex.chaoke.base.esn.INavBar;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.view.NavBar;
import com.galnovex.chaoke.base.esn.vo.Quanzi;

import java.util.List;

public class UserQzActivity extends MFragmentActivity2 implements BaseQzListFragment.OrderCallback, INavBar {

    private NavBar                navBar;
    private final String          qzsTag         = "qzs";
    private final String          orderParentTag = "order_parent";
    private final String          orderChildTag  = "order_child";
    private BaseQzListFragment    listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_qz);
        navBar = (NavBar) findViewById(R.id.nav_bar);
        showListFragment();
    }

    private void showListFragment() {
        listFragment = new QzListFragment();
        listFragment.setArguments(getIntent().getExtras());
        switchFragment(qzsTag, listFragment, false);
    }

    /**
     * If a fragment with tag is already attached it is only shown and fragment is discarded;
     * otherwise fragment replaces the container's content. Nothing is committed once the activity
     * is finishing.
     */
    private void switchFragment(String tag, Fragment fragment, boolean isOrder) {
        Fragment qzsFragment = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!isFinishing()) {
            if ((qzsFragment != null) && (!qzsFragment.isDetached())) {
                ft.show(qzsFragment);
            } else {
                ft.replace(R.id.fragment_ft, fragment, tag);

                if (isOrder) {
                    ft.addToBackStack(tag);
                }
            }
            ft.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void updateNavTitle(String title) {

    }

    @Override
    public NavBar getNavBar() {
        return navBar;
    }

    @Override
    public void onQzOrder(List<Quanzi> qzs, Quanzi parent) {
        // A null parent selects the top-level ordering fragment; otherwise the sub-level one also
        // receives parent. Each kind has its own tag, so a second call while that kind is still
        // attached shows the existing fragment and ignores the new list.
        if (parent == null) {
            BaseQzOrderFragment fragment = new TopQzOrderFragment();
            fragment.setQuanziList(qzs);
            switchFragment(orderParentTag, fragment, true);
        } else {
            SubQzOrderFragment fragment = new SubQzOrderFragment();
            fragment.setQuanziList(qzs);
            fragment.setParentQz(parent);
            switchFragment(orderChildTag, fragment, true);
        }
    }
}
