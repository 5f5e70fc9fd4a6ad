package com.draveto.summer.cordovaex;

import android.app.Activity;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerFragment;

import org.apache.cordova.CordovaPlugin;

/**
 * Base of the summer plugins: adds the activity, the fragment of the calling frame and the UI
 * thread to the Cordova plugin.
 */
public class SummerPlugin extends CordovaPlugin {

	public Activity getActivity() {
		return cordova == null ? null : cordova.getActivity();
	}

	public FrameView getFrameView() {
		return cordova instanceof SummerInterface ? ((SummerInterface) cordova).getFrameView() : null;
	}

	public SuperSummerFragment getFragment() {
		FrameView frameView = getFrameView();
		return frameView == null ? null : frameView.getFragment();
	}

	public void runOnUiThread(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}
}
