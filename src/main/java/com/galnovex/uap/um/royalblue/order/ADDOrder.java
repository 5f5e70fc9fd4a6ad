/*
 * Attaches one created control as a child of another. Operand 0 is the parent id and operand 1 is
 * the child id, and both are looked up in the context. A missing id is only logged, and the order
 * then does nothing.
 */
package com.galnovex.uap.um.royalblue.order;

import android.view.View;
import android.view.ViewGroup;

import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;
import com.galnovex.uap.um.royalblue.base.SymbolInfo;

public class ADDOrder extends RBOrder
{
	public ADDOrder()
	{
		super(MnemonicSymbol.ADD);
	}

	public void run(RoyalBlueContext context)
	{
		String parent = this.getOperand(0);
		String id = this.getOperand(1);
		SymbolInfo parentInfo = context.getSymbol(parent);
		if (parentInfo == null)
			Log.d(TAG, "no found the " + parent);
		else
		{
			SymbolInfo info = context.getSymbol(id);

			if (info == null)
				Log.d(TAG, "no found the " + id);
			else
			{
				// The parent control must be a ViewGroup, or this cast fails. Android's addView
				// also throws if the child already has a parent.
				ViewGroup vg = (ViewGroup) parentInfo.getControl();
				vg.addView((View) info.getControl());
			}
		}
	}
}
