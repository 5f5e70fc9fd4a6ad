package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;

public class SymbolInfo {
	public String getSymbolType() {
		return null;
	}

	public IBinder getBinder() {
		return null;
	}

	public UMThirdControl getControl() {
		return null;
	}
}
