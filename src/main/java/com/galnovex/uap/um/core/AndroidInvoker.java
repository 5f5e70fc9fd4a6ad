package com.galnovex.uap.um.core;

public class AndroidInvoker {
	public Object call(String arg0, String arg1) {
		return null;
	}

	public Object call2(String arg0, String arg1) {
		return null;
	}
}
