/*
 * Resolves a service path to a static Java method, calls it with a UMEventArgs and returns the
 * result as a string. Paths are first looked up by name in a table loaded once from
 * assets/configure/services.xml; a hit is rewritten to "class.method", and a miss is parsed
 * directly. The string-parameter entry point turns JSON into event args before joining the same
 * route. Lookup and execution failures come back as message text, but a path with no dot throws
 * Error.
 */
package com.galnovex.uap.um.core;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.common.StringFormat;
import com.galnovex.uap.um.dsl.core.UNode;
import com.galnovex.uap.um.dsl.exception.TemplateLoaderException;
import com.galnovex.uap.um.dsl.loader.ILoader;
import com.galnovex.uap.um.dsl.loader.TemplateLoader;
import com.galnovex.uap.um.log.ULog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceInvoker {

	private static class ServiceInfo {
		public ServiceInfo() {
			method = "";
			cls = "";
			mName = "";
		}

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getCls() {
			return cls;
		}

		public void setCls(String cls) {
			this.cls = cls;
		}

		public String getName() {
			return mName;
		}

		public void setName(String name) {
			mName = name;
		}

		@Override
		public String toString() {
			return StringFormat.format("{0}[{1}->{2}]", mName, cls, method);
		}

		private String method;
		private String cls;
		private String mName;
	}

	/**
	 * Stays null until the first lookup fills it, keyed by each entry's name attribute.
	 */
	private static HashMap<String, ServiceInfo> mServiceCollection = null;

	public static String run(String path, UMEventArgs e) {
		ULog.logService(path, e);
		ServiceInfo info = getServiceConfigure(path, e.getUMActivity());
		if (info != null) {
			String realPath = info.getCls() + "." + info.getMethod();
			return runServiceByClassName(realPath, e);
		} else {
			return runServiceByClassName(path, e);
		}
	}

	private static String runServiceByClassName(String path, UMEventArgs e)
			throws Error {

		String name = "";
		String cls = "";
		String tmps[] = path.split("\\.");
		// "UMFile.open" becomes class com.galnovex.uap.um.runtime.UMFile with method open. For
		// "a.b.C.run", len = 9 - 3 - 1 = 5, so the class is "a.b.C" and the method is "run".
		switch (tmps.length) {
		case 0:
		case 1:
			throw new Error("服务名称格式异常 - " + path);
		case 2:
			cls = "com.galnovex.uap.um.runtime." + tmps[0];
			name = tmps[1];
			break;
		default:
			name = tmps[tmps.length - 1];
			int len = path.length() - name.length() - 1;
			cls = path.substring(0, len);
			break;
		}

		String result = "";

		try {
			Class<?> _cls = Class.forName(cls);
			Method main = _cls.getMethod(name, UMEventArgs.class);
			// The Class object is passed as the receiver, which works only for a public static
			// method taking one UMEventArgs. A null return becomes "".
			Object invoke = main.invoke(_cls, e);
			if (invoke == null) {
				result = "";
			} else {
				result = invoke.toString();
			}
		} catch (InvocationTargetException ex) {
			result = path + " 执行异常!\n" + ex.getMessage();
		} catch (Exception ex) {
			result = "没有找到方法 - " + path + "\n" + ex.getMessage();
		}

		return result;
	}

	private static synchronized ServiceInfo getServiceConfigure(String path,
			UMActivity ctx) {
		if (mServiceCollection == null) {
			// The map is assigned before loading, so a failed load leaves an empty or partial
			// table that is never retried. Unmatched paths then fall through to direct parsing.
			mServiceCollection = new HashMap<String, ServiceInfo>();
			synchronized (mServiceCollection) {
				try {
					loadConfigure(ctx);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mServiceCollection.get(path);
	}

	private static synchronized void loadConfigure(Context ctx)
			throws IOException, TemplateLoaderException {
		ILoader loader = TemplateLoader.getLoader();
		InputStream is = ctx.getAssets().open("configure/services.xml");
		UNode uNode = loader.load(is);
		is.close();
		String defaultPackageName = uNode.getAttributeValue("default-package",
				"com.galnovex.uap.um.runtime");
		for (UNode uNode2 : uNode.getChilds()) {
			ServiceInfo info = new ServiceInfo();
			info.setName(uNode2.getAttributeValue("name", ""));
			info.setCls(uNode2.getAttributeValue("class", ""));
			int pos = info.getCls().indexOf(".");
			// A class with no dot, or a leading dot, gets the default package. For example,
			// "UMFile" with no default-package attribute becomes
			// com.galnovex.uap.um.runtime.UMFile. A later entry with the same name overwrites an
			// earlier one.
			if (pos <= 0) {
				info.setCls(defaultPackageName + "." + info.getCls());
			}

			info.setMethod(uNode2.getAttributeValue("method", ""));
			mServiceCollection.put(info.getName(), info);
		}
	}

	public static String run(UMActivity ctx, String path, String queryParams) {
		if (ctx == null) {
			return "error - ctx is null";
		}
		JSONObject params = null;
		// Empty or malformed JSON yields empty parameters rather than an error.
		if (!TextUtils.isEmpty(queryParams)) {
			try {
				params = new JSONObject(queryParams);
			} catch (JSONException e) {
				params = new JSONObject();
			}
		} else {
			params = new JSONObject();
		}
		return run(ctx, path, params);
	}

	private static String run(UMActivity ctx, String path, JSONObject params) {
		if (TextUtils.isEmpty(path)) {
			return "error - no method";
		}
		UMEventArgs e = new UMEventArgs(ctx);
		e.loadParameterFromJSONObject(params);
		return run(path, e);
	}
}
