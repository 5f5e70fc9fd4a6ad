package com.draveto.summer.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draveto.summer.core2.SuperSummerFragment;

/**
 * A frame of a summer window: a view that hosts one web container and forwards the host's
 * lifecycle to it.
 */
public interface FrameView {
	View getView();

	String getFrameID();

	WebContainer getWebContainer();

	SuperSummerFragment getFragment();

	Activity getActivity();

	void onPause();

	void onResume();

	void onStop();

	void onStart();

	void onDestroy();

	void startActivityForResult(Intent intent, int requestCode, Bundle options);

	void onPrepareOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	void onSaveInstanceState(Bundle outState);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
