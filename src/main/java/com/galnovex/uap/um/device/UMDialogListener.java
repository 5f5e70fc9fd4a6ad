/*
 * Dialog click listener that stores an activity and event arguments and returns them through
 * getters; its own onClick does nothing.
 */
package com.galnovex.uap.um.device;

import android.content.DialogInterface;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

public class UMDialogListener implements DialogInterface.OnClickListener
{

	private UMEventArgs mArg = null;
	private UMActivity mCtx = null;

	public UMDialogListener(UMActivity ctx, UMEventArgs arg)
	{
		this.mArg = arg;
		this.mCtx = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}

	public UMEventArgs getEventArgs()
	{
		return mArg;
	}

	public UMActivity getActivity()
	{
		return mCtx;
	}
}
