/*
 * A MOVE order sets one property on a created control. Operand 0 is the id, operand 1 the property
 * name, and the remaining operands form the value. Three cases are checked in order. The name
 * bindfield installs a data binder and binds at once. A value containing "#{" becomes a
 * PropertyBinder registered on the activity. Any other value is set directly through setProperty.
 */
package com.galnovex.uap.um.royalblue.order;

import android.text.TextUtils;
import android.view.View;

import com.galnovex.uap.um.base.UMAttributeHelper;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.binder.IBinder;
import com.galnovex.uap.um.binder.PropertyBinder;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;
import com.galnovex.uap.um.royalblue.base.SymbolInfo;

public class MOVOrder extends RBOrder
{
	public MOVOrder()
	{
		super(MnemonicSymbol.MOVE);
	}

	public MOVOrder(String... args)
	{
		super(MnemonicSymbol.MOVE, args);
	}
	
	public void run(RoyalBlueContext context)
	{
		String id = this.getOperand(0);
		String name = this.getOperand(1);
		String value = this.getOperand(2);

		// Joins the operands back with single spaces, because buildOrder2 split the line on
		// spaces. For example, [lbl, text, Hello, world] gives the value "Hello world".
		if (operands.size() > 3)
			for (int i = 3; i < operands.size(); i++)
				value += " " + this.getOperand(i);

		SymbolInfo info = context.getSymbol(id);
		if (info == null)
			Log.d(TAG, "no found the " + id);
		else
		{
			UMThirdControl vt = info.getControl();
			
			// Compared ignoring case, and bindfield returns without calling setProperty.
			if(name.equalsIgnoreCase("bindfield"))
			{
				IBinder binder = 
					UMAttributeHelper.setBindField((View)vt, value);

				if (binder != null)
					binder.dataBinding();
				return;
			}
			
			// The binder path is taken only when the view's context is a UMActivity. Otherwise the
			// raw value, including "#{", goes to setProperty.
			if(value != null && value.indexOf("#{")>=0)
			{
				View view = (View)vt;
				if(view.getContext() instanceof UMActivity)
				{
					if(!TextUtils.isEmpty(value))
					{
						UMActivity ua = (UMActivity)view.getContext();
						PropertyBinder binder = 
								new PropertyBinder(ua,view,name,value);
						ua.addBinderToGroup(binder);
						return;
					}
				}
			}
			vt.setProperty(name, value);
		}
	}
}
