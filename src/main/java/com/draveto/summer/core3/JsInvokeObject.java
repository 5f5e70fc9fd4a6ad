package com.draveto.summer.core3;

public class JsInvokeObject {
	public String method;

	public String value;
}
