package com.galnovex.uap.um.royalblue.order;

import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;

/**
 * Ends a function.
 */
public class FEOrder extends RBOrder {

	public FEOrder() {
		super(MnemonicSymbol.FUNCTION_END);
	}

	public FEOrder(String... args) {
		super(MnemonicSymbol.FUNCTION_END, args);
	}

	/** Nothing to do by itself: the runner acts on this order. */
	@Override
	public void run(RoyalBlueContext context) {
	}
}
