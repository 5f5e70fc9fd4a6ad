/*
 * Hosts a sequence of face-to-face fragments in one content frame, each made by
 * BaseFaceFragment.createFragment from a numeric kind. With showType 0 the activity starts on kind
 * 1 after asking for location permissions; with any other value it starts on kind 0. Fragments
 * report back through FaceToFaceCallBack to switch to kinds 1, 2 or 3 or to go back, and register
 * through setFragment so back presses reach them first.
 */
package com.selrivo.youpu;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.selrivo.youpu.face.BaseFaceFragment;
import com.galnovex.chaoke.base.esn.MFragmentActivity2;
import com.galnovex.sns.im.base.permission.PermissionsActivity;
import com.galnovex.sns.im.base.permission.PermissionsChecker;

public class FrontToFrontActivity extends MFragmentActivity2 implements
		BaseFaceFragment.BackHandledListener, BaseFaceFragment.FaceToFaceCallBack {
	private BaseFaceFragment fragmentController;
	private FragmentManager fragmentManager;
	public static String			showTypeKey				= "show_type";
	private int showType;
	/**
	 * Both location permissions are checked before any kind 1 fragment is shown.
	 */
	private String[] requiredPermissions={Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
	private PermissionsChecker permissionsChecker;

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.main_front_to_front);
		showType = getIntent().getIntExtra(showTypeKey, 0);
		fragmentManager = getSupportFragmentManager();
		permissionsChecker = new PermissionsChecker(getApplicationContext());
		if (showType == 0){
			if (permissionsChecker.lacksPermissions(requiredPermissions)) {
				// The permission screen is started with request code 1, which onActivityResult
				// checks.
				PermissionsActivity.startActivityForResult(this, 1, requiredPermissions);
			}
			switchFragment((Fragment) BaseFaceFragment.createFragment(1, null));
		}else{
			switchFragment((Fragment) BaseFaceFragment.createFragment(0, null));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from that request means the permissions were refused, so the activity
		// closes.
		if (requestCode == 1 && resultCode == 1) { // 权限申请失败
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after init and on every return; a start fragment is created only when the content
		// frame holds none, so the current screen is kept when the activity resumes.
		if (fragmentManager.findFragmentById(R.id.content_frame) != null) {
			return;
		}
		if (showType == 0){
			switchFragment((Fragment) BaseFaceFragment.createFragment(1, null));
		}else{
			switchFragment((Fragment) BaseFaceFragment.createFragment(0, null));
		}
	}

	/**
	 * Uses replace without adding to the back stack, so every switch drops the previous fragment.
	 */
	private void switchFragment(Fragment fragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.content_frame, fragment);
		transaction.commit();
	}

	@Override
	public void setFragment(BaseFaceFragment fragment) {
		this.fragmentController = fragment;
	}

	@Override
	public void onBackPressed() {
		// The registered fragment gets the first chance to consume back; if it does not, the back
		// stack is popped, and when it is empty the activity handles back as usual.
		if (fragmentController == null || !fragmentController.handleBack()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void createDiscuss() {
		// Checks the permissions again each time, since kind 1 is shown again here.
		if (permissionsChecker.lacksPermissions(requiredPermissions)) {
			PermissionsActivity.startActivityForResult(this, 1, requiredPermissions);
		}
		switchFragment((Fragment) BaseFaceFragment.createFragment(1, null));
	}

	@Override
	public void showQzCode() {
		switchFragment((Fragment) BaseFaceFragment.createFragment(2, null));
	}

	@Override
	public void showInviteReg() {
		switchFragment((Fragment) BaseFaceFragment.createFragment(3, null));
	}

	@Override
	public void onBack() {
		// With showType 0 the activity ends; otherwise it returns to the kind 0 starting fragment.
		if (showType == 0){
			finish();
		}else {
			switchFragment((Fragment) BaseFaceFragment.createFragment(0, null));
		}
	}
}
