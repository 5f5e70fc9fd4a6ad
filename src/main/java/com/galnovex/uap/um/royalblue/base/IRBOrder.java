package com.galnovex.uap.um.royalblue.base;

import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

import java.util.List;

/**
 * One order of a royal-blue script: a mnemonic and its operands.
 */
public interface IRBOrder {
	MnemonicSymbol getSymbol();

	String getOperand(int i);

	List<String> getOperandList();

	void addOperand(String operand);

	void run(RoyalBlueContext context) throws RoyalBlueException;
}
