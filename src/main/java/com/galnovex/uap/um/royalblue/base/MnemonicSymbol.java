package com.galnovex.uap.um.royalblue.base;

public enum MnemonicSymbol {
	FUNCTION_END, FUNCTION_BEGIN, RETURN, MOVE, ADD, CREATE, EVENT, ACTION
}
