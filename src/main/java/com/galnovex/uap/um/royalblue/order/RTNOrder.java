package com.galnovex.uap.um.royalblue.order;

import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;

/**
 * Ends the script; the runner adds its control (operand 0) to the view.
 */
public class RTNOrder extends RBOrder {

	public RTNOrder() {
		super(MnemonicSymbol.RETURN);
	}

	public RTNOrder(String... args) {
		super(MnemonicSymbol.RETURN, args);
	}

	/** Nothing to do by itself: the runner acts on this order. */
	@Override
	public void run(RoyalBlueContext context) {
	}
}
