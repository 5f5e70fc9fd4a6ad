/*
 * Shows the public accounts screen: init sets the activity_pub_account layout, and the top bar
 * title comes from the im_pubaccount string.
 */
package com.galnovex.sns.im.activity;

import android.os.Bundle;

import com.galnovex.sns.im.R;

/**
 * 公众账号
 */
public class PubAccountActivity extends SimpleTopbarActivity {


    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_pub_account);
    }

    @Override
    protected Object getTopbarTitle() {
        return getString(R.string.im_pubaccount);
    }
}
