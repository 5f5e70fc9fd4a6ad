package com.galnovex.uap.um.royalblue.order;

import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;

/**
 * Starts a named function (operand 0); the runner keeps the orders up to the end order.
 */
public class FBOrder extends RBOrder {

	public FBOrder() {
		super(MnemonicSymbol.FUNCTION_BEGIN);
	}

	public FBOrder(String... args) {
		super(MnemonicSymbol.FUNCTION_BEGIN, args);
	}

	/** Nothing to do by itself: the runner acts on this order. */
	@Override
	public void run(RoyalBlueContext context) {
	}
}
