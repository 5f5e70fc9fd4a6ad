/*
 * Dispatches bridge commands from a SummerMinBridgeFragment by method name: open a window from a
 * JSON description, close the caller's window, or run a script in another window or frame. Script
 * targets are resolved through getFragment, which looks windows up by id in the hosting
 * SuperSummerActivity. The script is then loaded as a javascript: URL on the UI thread.
 */
package com.draveto.summer.core3;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.draveto.summer.core.FrameView;
import com.draveto.summer.core2.SuperSummerActivity;
import com.draveto.summer.core2.SuperSummerFragment;
import com.draveto.summer.manager.SummerWindowManager;
import com.draveto.summer.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class MinBridgeControl {
	private static final String METHOD_OPEN_WINDOW = "openWin";
	private static final String METHOD_CLOSE_WINDOW = "closeWin";
	private static final String METHOD_WIN_PARAM = "winParam";
	private static final String METHOD_EXEC_SCRIPT = "execScript";

	private static final String ID_ROOT = "root";

	/**
	 * Names other than openWin, closeWin and execScript, including winParam, are ignored. A param
	 * that is not valid JSON is printed and dropped.
	 */
	public static void call(SummerMinBridgeFragment fragment, String method, String param) {
		if (METHOD_OPEN_WINDOW.equals(method)) {
			openWin(fragment, param);
		} else if (METHOD_CLOSE_WINDOW.equals(method)) {
			closeWin(fragment, param);
		} else if (METHOD_EXEC_SCRIPT.equals(method)) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(param);
				execScript(fragment, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static void openWin(SummerMinBridgeFragment fragment, String param) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(param);
			SummerWindowManager.openWindow(fragment.getActivity(), fragment, obj, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * param is not read; the window closed is the caller's own.
	 */
	private static void closeWin(SummerMinBridgeFragment fragment, String param) {
		fragment.closeWindow(null, null);
	}

	/**
	 * Returns null when the host activity is not a SuperSummerActivity. With an empty id the given
	 * fragment itself is the target; otherwise the lookup by window id decides, and that lookup
	 * may return null.
	 */
	public static SuperSummerFragment getFragment(SuperSummerFragment fragment, String id) {
		FragmentActivity act = fragment.getActivity();
		SuperSummerFragment nFragment = null;
		if (act instanceof SuperSummerActivity) {
			nFragment = fragment;
		} else {
			return null;
		}
		if (!TextUtils.isEmpty(id)) {
			nFragment = ((SuperSummerActivity) act).getFragmentByWindowID(id);
		}
		return nFragment;
	}

	public static void execScript(final SummerMinBridgeFragment caller, JSONObject obj) {
		final Activity context = caller.getActivity();
		String winId = obj.optString("winId", "");
		final SuperSummerFragment fragment = getFragment(caller, winId);
		if (null == fragment) {
			ToastUtils.showShort(context, "execScript Error : not found the win[id = '" + winId + "']");
			return;
		}

		String frameId = obj.optString("frameId");
		final String script = obj.optString("script");

		// A bridge fragment has a single WebView, so frameId is ignored and the script runs in
		// webJS.
		if (fragment instanceof SummerMinBridgeFragment) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((SummerMinBridgeFragment) fragment).webJS.loadUrl("javascript:" + script);
				}
			});
		} else {
			final FrameView frame = fragment.getFrameManager().getFrame(frameId);
			// A named frame that does not exist is an error, while an empty frameId falls through
			// to the root-frame case below.
			if (!TextUtils.isEmpty(frameId) && frame == null) {
				ToastUtils.showShort(context, "execScript Error : not found the frame[id = '" + frameId + "']");
				return;
			}

			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// When there is no frame, an empty script is skipped rather than sent to the
					// root frame.
					if (null == frame && !TextUtils.isEmpty(script)) {
						// 默认调用根window
						fragment.getFrameManager().getFrame(ID_ROOT).getWebContainer().loadUrl("javascript:" + script);
					} else if (null != frame) {
						frame.getWebContainer().loadUrl("javascript:" + script);
					}
				}
			});
		}
	}
}
