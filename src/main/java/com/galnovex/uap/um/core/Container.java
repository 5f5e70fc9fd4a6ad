package com.galnovex.uap.um.core;

import com.galnovex.uap.um.base.UMEventArgs;

public class Container {
	public void exec(String arg0, String arg1, UMEventArgs arg2) {
	}

	public void destroy() {
	}

	public void loadUrl(String arg0, NWWindowActivity arg1) {
	}
}
