package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.IBindingAble;

/**
 * A control created by a script, under its id: its type name, the control and its binder.
 */
public class SymbolInfo {
	private final String id;
	private final String type;
	private final UMThirdControl control;

	public SymbolInfo(String id, String type, UMThirdControl control) {
		this.id = id;
		this.type = type;
		this.control = control;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public UMThirdControl getControl() {
		return control;
	}

	/** The control's binder, null when it binds nothing. */
	public IBinder getBinder() {
		return control instanceof IBindingAble ? ((IBindingAble) control).getBinder(true) : null;
	}

	public SymbolType getSymbolType() {
		return getBinder() != null ? SymbolType.BINDER : SymbolType.CONTROL;
	}
}
