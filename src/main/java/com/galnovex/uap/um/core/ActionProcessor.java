package com.galnovex.uap.um.core;

import android.view.View;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.control.UMImageButton;
import com.galnovex.uap.um.control.floating.UMFloatingExpandListViewBase;

public class ActionProcessor {
	public static void execView(View arg0, String arg1, UMEventArgs arg2) {
	}

	public static void execView(View arg0, String arg1) {
	}

	public static void execView(UMXTabBar arg0, String arg1, UMEventArgs arg2) {
	}

	public static void execView(UMToggleButtonGroup arg0, String arg1, UMEventArgs arg2) {
	}

	public static UMEventArgs getUMEventArgs(View arg0) {
		return null;
	}

	public static void execView(UMImageButton arg0, String arg1, UMEventArgs arg2) {
	}

	public static UMEventArgs getUMEventArgs(UMFloatingExpandListViewBase arg0) {
		return null;
	}
}
