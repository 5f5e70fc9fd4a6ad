package com.draveto.summer.core;

import android.view.View;

public interface FrameView {
	void onDestroy();

	void onRequestPermissionsResult(int arg0, String[] arg1, int[] arg2);

	View getView();

	String getWebContainer();

	String getFragment();

	String getFrameID();
}
