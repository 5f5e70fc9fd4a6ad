package com.galnovex.uap.um.core;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;

/**
 * The script host of one page: its JSCore (made on first use) runs the page's JavaScript actions
 * with the sender id and the event arguments.
 */
public class Container implements IPageFinish {
	private final UMActivity activity;
	private JSCore core;

	public Container(UMActivity activity) {
		this.activity = activity;
	}

	private JSCore getCore() {
		if (core == null) {
			core = new JSCore(activity, this);
		}
		return core;
	}

	/**
	 * Runs a JavaScript action: "fn" is called as fn(senderId, args); an action that already
	 * carries its arguments ("fn(...)") runs as written.
	 */
	public void exec(String action, String senderId, UMEventArgs args) {
		String js = action.trim();
		if (js.startsWith("javascript:")) {
			js = js.substring("javascript:".length());
		}
		if (js.indexOf('(') < 0) {
			String argsJson = args == null ? "{}" : args.toJSONObject().toString();
			js = js + "(\"" + (senderId == null ? "" : senderId) + "\"," + argsJson + ")";
		}
		getCore().call("javascript:" + js);
	}

	/** Loads a native-web page's script into the host; the window hears when it has loaded. */
	public void loadUrl(String url, NWWindowActivity window) {
		getCore().loadUrl(url, window);
	}

	public void destroy() {
		if (core != null) {
			core.destroy();
			core = null;
		}
	}

	@Override
	public void onError(String err) {
		activity.onError(err);
	}

	@Override
	public void onAfterInit() {
		activity.onAfterInit();
	}
}
