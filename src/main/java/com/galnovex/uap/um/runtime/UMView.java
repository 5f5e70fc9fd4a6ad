package com.galnovex.uap.um.runtime;

import android.content.Intent;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.OnUMActivityResultListener;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

/**
 * Opens UM pages. A page is the activity class named by "viewid"; the other arguments go along
 * as string extras. With a "callback" the page is started for a result, and the callback action
 * runs on the caller with the result's extras. A native page comes from a native-web project.
 */
public class UMView {

	public static void open(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		String viewId = args.getString("viewid", "");
		if (Common.isEmpty(viewId)) {
			return;
		}
		Intent intent;
		try {
			intent = new Intent(act, Class.forName(viewId));
		} catch (ClassNotFoundException e) {
			throw new Error("没有找到页面 - " + viewId);
		}
		String callback = args.getString("callback", "");
		for (String key : args.keySet()) {
			Object value = args.get(key);
			if (value instanceof String && !"viewid".equals(key) && !"callback".equals(key)) {
				intent.putExtra(key, (String) value);
			}
		}
		if (!Common.isEmpty(callback)) {
			int requestCode = Common.genericId();
			act.setOnUMActivityResultListener(new UMView().new OpenViewCallBack(requestCode, callback));
			act.startActivityForResult(intent, requestCode);
		} else {
			act.startActivity(intent);
		}
	}

	/**
	 * Opens a native page: "url" is the address of its native-web project, "#page" after it names
	 * the page (else the project's start page).
	 */
	public static void openNativeWebView(UMEventArgs args) {
		RTHelper.enterService(UMView.class, "openNativeWebView", args);
		String url = args.getString("url", "");
		if (!Common.isEmpty(url)) {
			NWWindowActivity.openPage(args.getUMActivity(), url, null);
		}
	}

	public static void openDialog(UMEventArgs args) {
		UMDialog.showModalDialog(args);
	}

	/** Back to the app's first page, closing the pages above it. */
	public static void gotoPortal(UMEventArgs args) {
		UMActivity act = args.getUMActivity();
		Intent intent = act.getPackageManager().getLaunchIntentForPackage(act.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			act.startActivity(intent);
		}
	}

	/** Runs the callback action when the page opened with requestCode answers. */
	public class OpenViewCallBack implements OnUMActivityResultListener {
		private final int requestCode;
		private final String callback;

		public OpenViewCallBack(int requestCode, String callback) {
			this.requestCode = requestCode;
			this.callback = callback;
		}

		@Override
		public void onUMActivityResult(UMActivity activity, int requestCode, int resultCode, Intent data) {
			if (requestCode != this.requestCode) {
				return;
			}
			UMEventArgs args = new UMEventArgs(activity);
			args.put("resultCode", String.valueOf(resultCode));
			if (data != null && data.getExtras() != null) {
				for (String key : data.getExtras().keySet()) {
					Object v = data.getExtras().get(key);
					args.put(key, v == null ? null : String.valueOf(v));
				}
			}
			activity.run(callback, args);
		}
	}
}
