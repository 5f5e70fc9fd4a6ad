package com.galnovex.uap.um.royalblue.base;

public interface IRBOrder {
	String getSymbol();

	String getOperand(int arg0);

	void run(RoyalBlueContext arg0);
}
