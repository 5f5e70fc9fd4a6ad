/*
 * Base callback holding a UMActivity and optional event args, with subclasses supplying execute.
 * error runs the script action named by the args' "error" entry, or falls back to a message
 * dialog. syncContext merges a response into the activity's context according to a mapping string.
 */
package com.galnovex.uap.um.service;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.core.XJSON;

import java.util.Iterator;

import org.json.JSONObject;

public abstract class SimpleServiceCallback implements ServiceCallback {

	/************
	 * Fields
	 ***********/

	protected UMActivity mActivity = null;
	protected UMEventArgs mArgs = null;

	/************
	 * Constructors
	 ***********/

	public SimpleServiceCallback(UMActivity activity) {
		mActivity = activity;
	}

	public SimpleServiceCallback(UMActivity activity, UMEventArgs args) {
		mActivity = activity;
		mArgs = args;
	}

	public UMActivity getActivity() {
		return mActivity;
	}

	public UMEventArgs getEventArgs() {
		return mArgs;
	}

	@Override
	public abstract void execute(JSONObject obj);

	/************
	 * Methods - public
	 ***********/

	public void error(String code, String msg) {
		// Only a non-empty "error" action is run, with err_code and err_msg passed in fresh args.
		if (mArgs != null && mArgs.containkey("error")) {
			String callback = mArgs.getString("error");
			if (!callback.equals("")) {
				UMEventArgs cbargs = new UMEventArgs(mActivity);
				cbargs.put("err_code", code);
				cbargs.put("err_msg", msg);
				mActivity.run(callback, cbargs);
				return;
			}
		}
		// Also reached when no args were given.
		mActivity.showMessage("服务信息", msg);
	}
	
    /**
     * Mapping rules: "" replaces the whole context with the response, and "none" leaves it
     * untouched. A "{...}" JSON object maps context keys to response field names and copies the
     * values as strings. Any other string stores the whole response under that key. Example:
     * {"name":"user"} sets context "name" to the response's "user" value, or "" when it is absent.
     */
    protected void syncContext(JSONObject ro, UMActivity act, String _mapping, boolean autoDataBinding) {
        XJSON json = null;
        if (_mapping.equals("")) {
            json = new XJSON(ro);
        } else if (!_mapping.equalsIgnoreCase("none")) {
            if(_mapping.startsWith("{")){
                json = act.getUMContext();
                try {
                    JSONObject json_mapping = new JSONObject(_mapping);
                    JSONObject json_data = ro;
                    Iterator<String> iter = json_mapping.keys();
                    String key;
                    while (iter.hasNext()) {
                        key = iter.next().toString();
                        json.setValue(key, json_data.optString(json_mapping.optString(key)));
                    }
                } catch (Exception ex) {
                    // A bad mapping is reported through error, and setUMContext is skipped.
                    error(ex.getClass().getSimpleName(), ex.toString());
                    return;
                }
            }else{
                json = act.getUMContext();
                json.setValue(_mapping, ro);
            }
        }

        if (json != null) {
            act.setUMContext(json, autoDataBinding);
        }
    }

}
