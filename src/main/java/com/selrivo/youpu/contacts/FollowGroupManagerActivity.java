/*
 * Hosts the follow-group list and lets the user add groups. init places a ContactsGFollowFragment,
 * created with a mode argument of 1, in the follow_ft container. The right nav button opens
 * FollowManagerActivity for a result, and any result except cancel makes the fragment request its
 * groups again.
 */
package com.selrivo.youpu.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selrivo.youpu.R;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.chaoke.base.esn.listener.AntiFastClickListener;

public class FollowGroupManagerActivity extends MFragmentActivity2 {
	private final int REQUEST_CODE_CREATE = 0;
	
	ContactsGFollowFragment mFragment;
	private AntiFastClickListener mAntiFastClickListener = new AntiFastClickListener() {
		
		@Override
		public void onValidClick(View v) {
			switch (v.getId()) {
			case R.id.nav_left_bt:
				onBackPressed();
				break;
			case R.id.nav_right_bt:
				// No mode extra is added, so FollowManagerActivity uses its default of creating a
				// new group.
				final Intent intent = new Intent(FollowGroupManagerActivity.this,
						FollowManagerActivity.class);
				FollowGroupManagerActivity.this.startActivityForResult(intent,
						REQUEST_CODE_CREATE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.contacts_follow_manager);
		findViewById(R.id.nav_bar).setOnClickListener(mAntiFastClickListener);
		mFragment = new ContactsGFollowFragment();
		Bundle args = new Bundle();
		args.putInt("mode", 1);
		mFragment.setArguments(args);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.replace(R.id.follow_ft, mFragment);
		ft.commit();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FollowManagerActivity sets RESULT_OK only after a successful save; leaving it any other
		// way gives RESULT_CANCELED, so no reload happens then.
		if (resultCode != RESULT_CANCELED) {
			mFragment.requestFollows();
		}
	}
	

}
