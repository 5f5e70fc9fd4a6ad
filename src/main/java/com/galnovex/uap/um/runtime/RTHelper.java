/*
 * Helpers for the runtime's services: delivering a service's result to either a ServiceCallback
 * object or a named callback, logging service entry and exit, and dispatching a "Class.method"
 * string by reflection to a method in this package that takes UMEventArgs.
 */
package com.galnovex.uap.um.runtime;

import android.text.TextUtils;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.log.ULog;
import com.galnovex.uap.um.service.ServiceCallback;

import java.lang.reflect.Method;

public class RTHelper {
	
	public static void execCallBack(UMEventArgs d){
		if(d.containkey("callback_object")){
			Object obj = d.get("callback_object");
			// A ServiceCallback object takes priority over a named callback. It receives error()
			// when _status is "error" and the args as JSON otherwise, and _status is then removed
			// from the args.
			if(obj instanceof ServiceCallback){
				ServiceCallback cb = (ServiceCallback)obj;
				String status = d.getString("_status");
				if(status.equals("error")){
					cb.error("code", d.getString("statuscode",""));
				}else{
					cb.execute(d.toJSONObject());
				}
				d.remove("_status");
				return;
			}
		}
		String callBack = d.getString("callback","");
		String jsexposed = d.getString("SummerExposedJs", "false");
		// The named callback runs only when it is non-empty and SummerExposedJs is not "true"; the
		// flag is removed before the callback runs.
		if(!TextUtils.isEmpty(callBack) && !jsexposed.equals("true")){
			d.remove("SummerExposedJs");

			UMActivity ctx = d.getUMActivity();
			if(ctx == null){
				Log.e("RThelper", "ctx is null");
				return;
			}
			ctx.run(callBack, d);
		}		
	}

	public static void enterService(Class clazz ,String method, UMEventArgs d) {
		StringBuilder str = new StringBuilder();
		str.append("[start]").append(clazz.getName()).append(".").append(method);
		ULog.logService(str.toString(), d);
	}
	
	public static void exitService(Class clazz ,String method, UMEventArgs d){
		StringBuilder str = new StringBuilder();
		str.append("[end]").append(clazz.getName()).append(".").append(method);
		ULog.logService(str.toString(), d);
	}
	
	public static String runService(String code, UMEventArgs d) {
		ULog.logService(code, d);
		// For "Foo.bar", the class is Foo and the method is bar. A code without a dot makes
		// indexOf return -1, and substring then throws outside the try block.
		int idx = code.indexOf('.');
		String clsName = code.substring(0, idx);
		String method = code.substring(idx+1);
		try {
			Class appcls = Class.forName("com.galnovex.uap.um.runtime."+clsName);
			Method m = appcls.getMethod(method, UMEventArgs.class);
			// Because the receiver passed is the Class object, only static methods can succeed
			// here. Null results, void methods and any failure all return "VOID".
			Object retObj = m.invoke(appcls, d);
			if(retObj != null){
				return retObj.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "VOID";
	}
}
