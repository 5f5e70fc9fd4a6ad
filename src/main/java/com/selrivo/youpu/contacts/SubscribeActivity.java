/*
 * Hosts a SubscribeTabFragment set to the operate type in its fragment container, and forwards
 * every activity result straight to that fragment. start opens this screen, while startForResult
 * opens SubscribeSearchActivity for a result under the caller's request code.
 */
package com.selrivo.youpu.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;

/**
 * 订阅号
 *
 */
public class SubscribeActivity extends MFragmentActivity2 {

    private SubscribeTabFragment fragment;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_subscribe);
        initView();
    }

    private void initView() {
        fragment = new SubscribeTabFragment();
        fragment.setSubscribeType(SubscribeFragment.TYPE_OPERATE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SubscribeActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, SubscribeSearchActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fragment is assigned in initView, which init runs, so it is set by the time a result
        // arrives.
        fragment.onActivityResult(requestCode,resultCode,data);
    }
}
