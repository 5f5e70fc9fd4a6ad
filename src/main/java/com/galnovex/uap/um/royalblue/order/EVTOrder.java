/*
 * An EVENT order attaches behaviour to a created control. Operand 0 is the control id, operand 1
 * the event or property name, operand 2 the action, and any further operands are name/value pairs
 * for the event arguments. onload and onresume go to the activity, onclick with a non-empty
 * argument set goes to ThirdControl, and anything else is set on the control as a plain property.
 * An empty action makes the order do nothing.
 */
package com.galnovex.uap.um.royalblue.order;

import android.view.View;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.common.Common;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;
import com.galnovex.uap.um.royalblue.base.SymbolInfo;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;
import com.galnovex.uap.um.third.ThirdControl;

public class EVTOrder extends RBOrder
{
	public EVTOrder(String... args)
	{
		super(MnemonicSymbol.EVENT, args);
	}

	public EVTOrder()
	{
		super(MnemonicSymbol.EVENT);
	}

	public void run(RoyalBlueContext context) throws RoyalBlueException
	{
		String id = this.getOperand(0);
		String eventName = this.getOperand(1);
		String action = this.getOperand(2);

		// This check comes before the symbol lookup, so an empty action never logs a missing id.
		if (Common.isEmpty(action))
			return;

		UMActivity activity = context.getActivity();
		SymbolInfo info = context.getSymbol(id);
		
		if (info == null)
			Log.d(TAG, "no found the " + id);
		else
		{
			View view = (View) info.getControl();
			if (view == null)
				return;
			UMEventArgs args = new UMEventArgs(activity);
			// Pairs start at index 3. For example, the operands [btn1, onclick, action:save, id,
			// 5] put id=5.
			for (int i = 3; i < this.getOperandList().size(); i += 2)
			{
				String name = this.getOperand(i);
				String value = this.getOperand(i + 1);
				args.put(name, value);
			}
			// Event names are compared ignoring case.
			if (eventName.equalsIgnoreCase("onload")
					|| eventName.equalsIgnoreCase("onresume"))
			{
				activity.addActivityEvent(view, eventName, action, args);
			} else if (eventName.equalsIgnoreCase("onclick")
					&& args.size() > 0)
			{
				ThirdControl.isEventAndProcessTheEvent((View)info.getControl(),
						eventName, action, args);
			}else
			{
				// A UMThirdControl takes the value through its own setProperty, and any other view
				// goes through UMAttributeHelper.
				if (view instanceof UMThirdControl)
				{
					UMThirdControl vt = (UMThirdControl) view;
					vt.setProperty(eventName, action);
				} else
				{
					UMAttributeHelper.
								setProperty(view,eventName, action);
				}
			}
		}
	}
}
