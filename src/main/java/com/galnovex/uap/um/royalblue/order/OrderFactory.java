/*
 * Maps an opcode number or mnemonic to a new order object of the matching concrete type, so each
 * call builds a fresh instance.
 */
package com.galnovex.uap.um.royalblue.order;

import com.galnovex.uap.um.royalblue.base.IRBOrder;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;

public class OrderFactory {

	public static IRBOrder createOrder(int op) {
		MnemonicSymbol mnemonic = MnemonicSymbol.valueOf(op);
		return createOrder(mnemonic);
	}
	
	public static IRBOrder createOrder(MnemonicSymbol op) {
		RBOrder order;
		switch (op) {
		case CREATE:
			order = new CRTOrder();
			break;
		case MOVE:
			order = new MOVOrder();
			break;
		case ADD:
			order = new ADDOrder();
			break;
		case RETURN:
			order = new RTNOrder();
			break;
		default:
			// An unhandled mnemonic throws Error, which ordinary catch (Exception) blocks do not
			// catch.
			throw new Error("不支持的指令 -" + op);
		}
		return order;
	}
}
