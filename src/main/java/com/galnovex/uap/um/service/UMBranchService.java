/*
 * Callback for a branch call. On success it merges the response into the activity context and runs
 * the "success" or "callback" action. On failure it chooses a handler by error code.
 */
package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;

import org.json.JSONObject;

public class UMBranchService extends SimpleServiceCallback {

	/************
	 * Constructors
	 ***********/

	public UMBranchService(UMActivity activity, UMEventArgs args) {
		super(activity, args);
	}

	/************
	 * Methods - public
	 ***********/

	public void execute(JSONObject obj) {
		UMEventArgs args = getEventArgs();
		// autoDataBinding defaults to true when absent.
		super.syncContext(obj, getActivity(), args.getString("contextmapping"), args.getBoolean("autoDataBinding", true));
		String cb = getEventArgs().getString("success", "");
		// "success" takes precedence, and "callback" is the fallback. execCallBack receives the
		// whole args, not only the chosen name.
		if(Common.isEmpty(cb)){
			cb = getEventArgs().getString("callback","");
		}
		
		if (!Common.isEmpty(cb)) {
			RTHelper.execCallBack(args);
		}
	}

	public void error(String code, String msg) {
		UMEventArgs args = getEventArgs();
		// The code and message are written into the shared args before routing, so anything that
		// reads these args later sees them.
		args.put("msg", msg);
		args.put("code", code);
		// The most specific handler wins: code "99" looks for "code-99" and runs it with empty
		// args. Next comes "error" with code and message, and last the message dialog.
		if (args.containkey("code-" + code)) {
			getActivity().run(args.getString("code-" + code), new UMEventArgs(getActivity()));
		} else if (args.containkey("error")) {
			UMEventArgs tmp = new UMEventArgs(getActivity());
			tmp.put("code", code);
			tmp.put("message", msg);
			getActivity().run(args.getString("error"), tmp);
		} else {
			getActivity().showMessage("服务异常", msg);
		}
	}

}
