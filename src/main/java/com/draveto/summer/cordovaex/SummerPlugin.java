package com.draveto.summer.cordovaex;

import android.app.Activity;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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

	/**
	 * The window (fragment) of the given window id among the activity's fragments; an empty id
	 * means the calling frame's window. Null when there is none.
	 */
	public SuperSummerFragment getFragment(String windowId) {
		if (windowId == null || windowId.length() == 0) {
			return getFragment();
		}
		Activity activity = getActivity();
		if (activity instanceof FragmentActivity) {
			for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (f instanceof SuperSummerFragment && windowId.equals(((SuperSummerFragment) f).getWindowId())) {
					return (SuperSummerFragment) f;
				}
			}
		}
		return null;
	}

	public void runOnUiThread(Runnable action) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}
}
