package com.selrivo.youpu.attachment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.galnovex.chaoke.base.esn.MFragmentActivity;

/**
 * Screen that shows a web page: it hosts a WebBrowserFragment whose arguments are this
 * screen's intent extras ("url", "nav_title", "requestStyle", ...).
 */
public class WebBrowserActivity extends MFragmentActivity {

	public static final int REQUEST_STYLE_GET = WebBrowserFragment.GET_REQUEST_STYLE;

	private WebBrowserFragment browserFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (current instanceof WebBrowserFragment) {
			browserFragment = (WebBrowserFragment) current;
		} else {
			browserFragment = new WebBrowserFragment();
			Bundle args = getIntent().getExtras();
			browserFragment.setArguments(args != null ? args : new Bundle());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, browserFragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens that the page's bridge starts from this screen (ChooseFileBridge) answer here, and the
		// page hands them to the bridge; the page's own starts carry its index above the low 16 bits and
		// reach it through super.
		if (requestCode >> 16 == 0 && browserFragment != null && browserFragment.isAdded()) {
			browserFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && browserFragment != null && browserFragment.isAdded()
				&& browserFragment.handleBackKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
