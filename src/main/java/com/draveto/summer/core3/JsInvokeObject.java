package com.draveto.summer.core3;

/**
 * One JS call handed to the UI thread: method name and its JSON parameter.
 */
class JsInvokeObject {
	final String method;
	final String value;

	JsInvokeObject(String method, String value) {
		this.method = method;
		this.value = value;
	}
}
