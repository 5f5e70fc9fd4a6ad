package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.core.UMActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the orders of one run share: the page and the controls created so far, by id.
 */
public class RoyalBlueContext {
	private final UMActivity activity;
	private final Map<String, SymbolInfo> symbols = new LinkedHashMap<String, SymbolInfo>();

	public RoyalBlueContext(UMActivity activity) {
		this.activity = activity;
	}

	public UMActivity getActivity() {
		return activity;
	}

	public void putSymbol(String id, String type, UMThirdControl control) {
		symbols.put(id, new SymbolInfo(id, type, control));
	}

	public SymbolInfo getSymbol(String id) {
		return symbols.get(id);
	}

	public Map<String, SymbolInfo> getSymbolTable() {
		return symbols;
	}
}
