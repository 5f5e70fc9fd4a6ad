package com.galnovex.uap.um.royalblue.base;

public enum SymbolType {
	BINDER
}
