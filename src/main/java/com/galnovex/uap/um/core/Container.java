package com.galnovex.uap.um.core;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.nativeweb.NWWindowActivity;
import com.draveto.summer.core.WebContainer;
import com.draveto.summer.core2.SuperSummerFragment;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The script host of one page: its JSCore (made on first use) runs the page's JavaScript actions
 * with the sender id and the event arguments. A light-app (Summer) page has no controller and so no
 * JSCore: its actions run in the web view of the page on top, "fn()" with the arguments filled in.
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
			String argsJson = args == null ? "{}" : escapedJson(args);
			js = js + "(\"" + (senderId == null ? "" : senderId) + "\"," + argsJson + ")";
		}
		final WebContainer page = summerPage();
		if (page == null) {
			getCore().call("javascript:" + js);
			return;
		}
		if (js.endsWith("()") && args != null) {
			js = js.substring(0, js.length() - 1) + escapedJson(args) + ")";
		}
		final String script = "javascript:" + js;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page.loadUrl(script);
			}
		});
	}

	/** The arguments as JSON; % only stands inside its strings, escaped so a javascript: URL's decoding leaves it. */
	private static String escapedJson(UMEventArgs args) {
		return args.toJSONObject().toString().replace("%", "\\u0025");
	}

	/** The web view of the Summer page on top, when the activity is a light app's without a controller; else null. */
	private WebContainer summerPage() {
		if (!Common.isEmpty(activity.getControllerName()) || !(activity instanceof SupportActivity)) {
			return null;
		}
		SupportFragment top = ((SupportActivity) activity).getTopFragment();
		return top instanceof SuperSummerFragment ? ((SuperSummerFragment) top).getWebContainer() : null;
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
