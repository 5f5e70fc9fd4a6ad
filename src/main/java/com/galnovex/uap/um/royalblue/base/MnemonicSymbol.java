package com.galnovex.uap.um.royalblue.base;

/**
 * The mnemonics of royal-blue orders, with their numeric codes.
 */
public enum MnemonicSymbol {
	CREATE(1), MOVE(2), ADD(3), RETURN(4), EVENT(5), ACTION(6), FUNCTION_BEGIN(7), FUNCTION_END(8);

	private final int code;

	MnemonicSymbol(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static MnemonicSymbol valueOf(int code) {
		for (MnemonicSymbol s : values()) {
			if (s.code == code) {
				return s;
			}
		}
		throw new IllegalArgumentException("no mnemonic with code " + code);
	}
}
