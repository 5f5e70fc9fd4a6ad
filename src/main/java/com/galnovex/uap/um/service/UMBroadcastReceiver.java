/*
 * Copies a broadcast's result into the event args and runs the script callback. The extra to read
 * is named by args' "receiveResult", and its value is stored as "result" in the same args object
 * for each broadcast received.
 */
package com.galnovex.uap.um.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.runtime.RTHelper;

public class UMBroadcastReceiver extends BroadcastReceiver {

	/************
	 * Fields
	 ***********/
	private UMEventArgs args;

	/************
	 * Constructors
	 ***********/

	/**
	 * 构造
	 */
	public UMBroadcastReceiver(UMEventArgs args) {
		super();
		this.args = args;
	}

	@Override
	public void onReceive(Context context, Intent data) {
		args.put("result", data.getStringExtra(args.getString("receiveResult")));
		RTHelper.execCallBack(args);
	}

}
