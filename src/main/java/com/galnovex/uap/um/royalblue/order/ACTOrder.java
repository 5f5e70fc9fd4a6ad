/*
 * An ACTION order defines an action. Running it only registers it on the activity, and execute
 * applies it later when an event fires. Operands after the first are name/value pairs that are put
 * into the event arguments. A non-empty "method" entry names the activity method to run with those
 * arguments and the sender view.
 */
package com.galnovex.uap.um.royalblue.order;

import android.text.TextUtils;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;
import com.galnovex.uap.um.log.Log;
import com.galnovex.uap.um.royalblue.base.MnemonicSymbol;
import com.galnovex.uap.um.royalblue.base.RBOrder;
import com.galnovex.uap.um.royalblue.base.RoyalBlueContext;
import com.galnovex.uap.um.royalblue.exception.RoyalBlueException;

public class ACTOrder  extends RBOrder
{
	private static final String TAG = "ACTOrder";

	public ACTOrder(String... args)
	{
		super(MnemonicSymbol.ACTION, args);
	}
	
	public ACTOrder()
	{
		super(MnemonicSymbol.ACTION);
	}

	public void run(RoyalBlueContext context) throws RoyalBlueException
	{
		UMActivity activity = context.getActivity();
		// Nothing is invoked at load time; the activity keeps the order until an event uses it.
		activity.addActionOrder(this);
	}
	
	public void execute(UMActivity activity,UMEventArgs args,View sender)
	{
		// Starts at index 1 and steps by 2. For example, the operands [save, method, doSave, id,
		// 5] put method=doSave and id=5. The operands after the first must come in pairs, or
		// getOperand(i + 1) fails.
		for(int i= 1;i<this.getOperandList().size();i+=2)
		{
			String name = this.getOperand(i);
			String value = this.getOperand(i+1);
			args.put(name, value);
		}
		// An absent or empty method falls back to "", and then nothing is run.
		String method = args.popString("method", "");
		if(!TextUtils.isEmpty(method))
        {
        	Log.d(ACTOrder.TAG, method);
        	activity.run(method, args, sender);
        }
	}
}
