package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.runtime.RTHelper;

import org.json.JSONObject;

/**
 * The callback of a file download started by a page: the answer's fields are put into the event
 * arguments and the page's callback runs.
 */
public class UMFileDownloadService extends SimpleServiceCallback {

	public UMFileDownloadService(UMActivity activity, UMEventArgs args) {
		super(activity, args);
	}

	@Override
	public void execute(JSONObject obj) {
		UMEventArgs args = getEventArgs();
		if (obj != null) {
			args.loadParameterFromJSONObject(obj);
		}
		RTHelper.execCallBack(args);
	}
}
