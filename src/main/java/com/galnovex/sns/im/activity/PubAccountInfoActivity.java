/*
 * Shows details for one public account whose id travels in the PUB_ACCOUNT_ID intent extra, set by
 * start or startForResult. On init the id picks which fragment fills the container: ids starting
 * with msgaccount or appaccount, or equal to spaceassistant, get the detail-info fragment, and all
 * others get the plain info fragment. changeFragment passes the same id on to the chosen fragment
 * as an argument.
 */
package com.galnovex.sns.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.PubAccountDetailInfoFragment;
import com.galnovex.sns.im.activity.fragment.PubAccountInfoFragment;
import com.galnovex.sns.im.base.BaseFragment;

/**
 * 公众号账号详情
 */
public class PubAccountInfoActivity extends SimpleTopbarActivity{

    public static final String PUB_ACCOUNT_ID = "PUB_ACCOUNT_ID";


    public static void start(Context context,String accountId) {
        Intent intent = new Intent(context, PubAccountInfoActivity.class);
        intent.putExtra(PUB_ACCOUNT_ID,accountId);
        context.startActivity(intent);
    }

    /**
     * 公众号信息
     */
    public static void startForResult(Activity activity,String accountId,int requestCode) {
        // The caller gets any result back through its onActivityResult with this requestCode.
        Intent intent = new Intent(activity, PubAccountInfoActivity.class);
        intent.putExtra(PUB_ACCOUNT_ID,accountId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.activity_pub_account_info);

        // The intent must carry the id extra, because getStringExtra returns null when it is
        // absent and calling startsWith on null throws a NullPointerException.
        if(getPubAccountId().startsWith("msgaccount") ||
                getPubAccountId().startsWith("appaccount") ||
                getPubAccountId().equals("spaceassistant")){
            //公众号账号详情
            changeFragment(new PubAccountDetailInfoFragment(), PubAccountDetailInfoFragment.class.getSimpleName());
        }else {
            changeFragment(new PubAccountInfoFragment(), PubAccountInfoFragment.class.getSimpleName());
        }
    }

    public String getPubAccountId(){
        return getIntent().getStringExtra(PUB_ACCOUNT_ID);
    }

    /**
     * 切换Fragmnet
     */
    private void changeFragment(BaseFragment fragment,String tag){
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Looks up a fragment already registered under the tag, which init sets to the fragment
        // class's simple name.
        Fragment existent = manager.findFragmentByTag(tag);
        //参数
        Bundle bundle = new Bundle();
        bundle.putString(PUB_ACCOUNT_ID,getPubAccountId());
        fragment.setArguments(bundle);
        // Only a detached match is reattached. With no match, or with a match that is still
        // attached, the new fragment, already holding its id argument, is added into
        // R.id.container under the tag.
        if (existent != null && existent.isDetached()) {
            transaction.attach(existent);
        }else{
            transaction.add(R.id.container, fragment,tag);
        }
        // commit schedules the transaction to run later on the main thread rather than applying it
        // at once.
        transaction.commit();
    }
}
