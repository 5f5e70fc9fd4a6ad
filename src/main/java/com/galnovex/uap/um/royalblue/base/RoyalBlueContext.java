package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.UMActivity;

public class RoyalBlueContext {
	public UMActivity getActivity() {
		return null;
	}

	public String getSymbolTable() {
		return null;
	}

	public SymbolInfo getSymbol(String arg0) {
		return null;
	}

	public void putSymbol(String arg0, String arg1, UMThirdControl arg2) {
	}
}
