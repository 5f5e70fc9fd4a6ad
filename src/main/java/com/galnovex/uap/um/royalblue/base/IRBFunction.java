package com.galnovex.uap.um.royalblue.base;

public interface IRBFunction {
	void addOrder(IRBOrder arg0);

	String getOrders();

	Object length();

	IRBOrder getOrder(int arg0);
}
