/*
 * Hosts the app-notification screen for one chat group, whose id arrives through the intent extra
 * set by start. On first creation init puts AppHomeFragment into the container with that id.
 * showFragment adds fragments onto the back stack, but back always closes the whole activity.
 */
package com.galnovex.sns.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.galnovex.sns.im.R;
import com.galnovex.sns.im.activity.fragment.appnotify.AppHomeFragment;
import com.galnovex.sns.im.ui.component.topbar.ESNPubaccountNotifyRightBtn;

public class AppNotifyActivity extends SimpleTopbarActivity{
	
	public static final String CHAT_GROUP_ID = "CHAT_GROUP";
	
	public static void start(Context context,String chatGroupId){
		Intent intent = new Intent(context, AppNotifyActivity.class);
		intent.putExtra(CHAT_GROUP_ID,chatGroupId);
		context.startActivity(intent);
	}
	
	private Class<?>[] rightFuncs = new Class<?>[] { ESNPubaccountNotifyRightBtn.class };
	@Override
	public void onBackPressed() {
		// Finishes straight away instead of popping the fragment back stack.
		finish();
	}
	
	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.activity_app_notify);
	    // After recreation the fragment manager has already restored the old fragment, so a new
	    // one is added only when the container is empty.
	    if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
	        showFragment(AppHomeFragment.newInstance(getChatGroupId()));
	    }
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Each fragment is tagged with its class's simple name and added on top of any fragment
		// already in the container.
		transaction.add(R.id.container, fragment, fragment.getClass().getSimpleName());
		transaction.addToBackStack((String) null);
		transaction.commit();
	}
	
	public String getChatGroupId() {
		return getIntent().getStringExtra(CHAT_GROUP_ID);
	}
	
	@Override
	protected Object getTopbarTitle() {
		return getString(R.string.title_app_notice);
	}
	
	@Override
	protected Class<?>[] getTopbarRightFuncArray() {
		return rightFuncs;
	}
}
