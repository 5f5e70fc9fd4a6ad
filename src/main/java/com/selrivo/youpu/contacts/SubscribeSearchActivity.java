/*
 * Hosts a single SubscribeFragment in a screen whose mode comes from the "type" intent extra: 1
 * for the list starters, 2 for the search starter, and 0 when the extra is missing. The static
 * starters set that extra and launch the screen, either plainly or for a result. init reads the
 * extra, picks the nav bar title and hands the same value to the fragment, and results sent back
 * to this activity are passed on to that fragment.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.util.Util;
import com.galnovex.chaoke.base.esn.view.NavBar;

public class SubscribeSearchActivity extends MFragmentActivity2 {

    private SubscribeFragment fragment;

    /**
     * Only the value 2 selects the search title, so any other value, including the default 0, gets
     * the list title.
     */
    private int subscribeType;

    private static final String TYPE = "type";
    private NavBar mNavBar;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_subscribe);
        subscribeType = getIntent().getIntExtra(TYPE, 0);
        mNavBar = (NavBar) findViewById(R.id.nav_bar);
        if (subscribeType == 2) {
            mNavBar.setTitle(R.string.contacts_subscribe_search);
        } else {
            mNavBar.setTitle(R.string.contacts_subscribe_list);
        }
        initView();
    }

    private void initView() {
        fragment = new SubscribeFragment();
        fragment.setSubscribeType(subscribeType);
        // replace leaves only this fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public static void startOperateActivity(Context activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SubscribeSearchActivity.class);
        intent.putExtra(TYPE, 1);//1 列表
        activity.startActivity(intent);
    }

    public static void startSearchActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SubscribeSearchActivity.class);
        intent.putExtra(TYPE, 2);//2 搜索
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startOperateActivity(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SubscribeSearchActivity.class);
        intent.putExtra(TYPE, 1);// 1 列表
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 关闭搜索界面
     */
    @Override
    public void finish() {
        // Hides the soft keyboard before the normal finish runs.
        Util.hideInputMethod(this);
        super.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fragment is assigned only in initView, so this depends on init having run first.
        fragment.onActivityResult(requestCode,resultCode,data);
    }
}
