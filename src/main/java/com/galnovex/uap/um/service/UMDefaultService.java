/*
 * Default service callback. On success it merges the response into the activity context according
 * to "contextmapping" and always runs RTHelper.execCallBack. Errors use the inherited handling.
 */
package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;

import org.json.JSONObject;

public class UMDefaultService extends SimpleServiceCallback {

	/************
	 * Constructors
	 ***********/

	public UMDefaultService(UMActivity activity) {
		super(activity);
	}

	public UMDefaultService(UMActivity activity, UMEventArgs args) {
		super(activity, args);
	}

	/************
	 * Methods - public
	 ***********/

	public void execute(JSONObject obj) {
		UMEventArgs args = getEventArgs();
		super.syncContext(obj, getActivity(), args.getString("contextmapping"), getAutoDataBinding(args));
		RTHelper.execCallBack(args);
		
	}

	/************
	 * Methods - private
	 ***********/

	private boolean getAutoDataBinding(UMEventArgs args) {
		// The exact key "autoDataBinding" is checked first, then its lowercase form
		// "autodatabinding". Both default to true.
		if(args.containkey("autoDataBinding"))
			return args.getBoolean("autoDataBinding", true);
		
		return args.getBoolean("autoDataBinding".toLowerCase(), true);
	}

}
