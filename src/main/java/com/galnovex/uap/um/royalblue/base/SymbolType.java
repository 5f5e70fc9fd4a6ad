package com.galnovex.uap.um.royalblue.base;

/**
 * What a symbol of the context names: a control, or a control with a binder.
 */
public enum SymbolType {
	CONTROL, BINDER
}
