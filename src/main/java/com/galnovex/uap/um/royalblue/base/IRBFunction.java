package com.galnovex.uap.um.royalblue.base;

import java.util.List;

/**
 * An ordered list of orders.
 */
public interface IRBFunction {
	String getName();

	List<IRBOrder> getOrders();

	int length();

	IRBOrder getOrder(int i);

	void addOrder(IRBOrder order);

	/** Appends another function's orders. */
	void addOrder(IRBFunction function);
}
