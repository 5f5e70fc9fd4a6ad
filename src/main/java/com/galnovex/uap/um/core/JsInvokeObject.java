package com.galnovex.uap.um.core;

/**
 * One JS call handed to the UI thread: method name and its JSON parameter.
 */
public class JsInvokeObject {
	public final String method;
	public final String value;

	public JsInvokeObject(String method, String value) {
		this.method = method;
		this.value = value;
	}
}
