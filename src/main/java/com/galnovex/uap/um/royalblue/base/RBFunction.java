/*
 * Keeps a script as an ordered list of orders, read back by index in the order they were added.
 * Another function's orders can be appended to the end.
 */
package com.galnovex.uap.um.royalblue.base;

import java.util.ArrayList;
import java.util.List;

public class RBFunction implements IRBFunction
{
	private List<IRBOrder> orders = new ArrayList<IRBOrder>();

	public RBFunction()
	{
	}

	/**
	 * Each string is one script line, parsed by buildOrder2. For example, "add root btn1" becomes
	 * an ADDOrder with the operands root and btn1.
	 */
	public RBFunction(List<String> scriptList)
	{
		for (int i = 0; i < scriptList.size(); i++)
			this.addOrder(RBOrder.buildOrder2(scriptList.get(i)));
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public List<IRBOrder> getOrders()
	{
		// Returns the live list, so a caller that changes it changes this function.
		return this.orders;
	}

	@Override
	public int length()
	{
		return this.orders.size();
	}

	@Override
	public IRBOrder getOrder(int i)
	{
		return this.orders.get(i);
	}

	@Override
	public void addOrder(IRBOrder order)
	{
		this.orders.add(order);
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < this.orders.size(); i++)
			sb.append(this.getOrder(i) + "\r\n");
		return sb.toString();
	}

	@Override
	public void addOrder(IRBFunction function)
	{
		// Appends the other function's orders after the existing ones, keeping their order.
		this.orders.addAll(function.getOrders());
	}
}
