package com.draveto.summer.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class WebContainer {
	public WebView getViewGroup() {
		return null;
	}

	public void loadUrl(String arg0) {
	}

	public String getPreferences() {
		return null;
	}

	public void addEventListener(String arg0, UIContainerListener arg1) {
	}

	public void initContainer(Object arg0) {
	}

	public void loadDefaultUrl() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	public void onStart() {
	}

	public void onDestroy() {
	}

	public void startActivityForResult(Intent arg0, int arg1, Bundle arg2) {
	}

	public void onActivityResult(int arg0, int arg1, Intent arg2) {
	}

	public void onPrepareOptionsMenu(Menu arg0) {
	}

	public Object onOptionsItemSelected(MenuItem arg0) {
		return null;
	}

	public void onSaveInstanceState(Bundle arg0) {
	}

	public void onConfigurationChanged(Configuration arg0) {
	}

	public void onRequestPermissionsResult(int arg0, String[] arg1, int[] arg2) {
	}
}
