/*
 * Carries one fired event, made up of the sender view, the event name, the action string and the
 * arguments, and dispatches it to an ACTION order that is registered on the activity. The action
 * string must start with the "action:" prefix, and the rest is the name looked up on the activity.
 * When no order is found, a toast is shown instead.
 */
package com.galnovex.uap.um.royalblue.order;

import android.view.View;
import android.widget.Toast;

import com.galnovex.uap.um.base.UMEventArgs;
import com.galnovex.uap.um.core.UMActivity;

public class EventObject
{
	private View sender;
	private String event;
	private String action;
	private UMEventArgs args;

	public View getSender()
	{
		return this.sender;
	}

	public void setSender(View sender)
	{
		this.sender = sender;
	}

	public String getEvent()
	{
		return this.event;
	}

	public void setEvent(String event)
	{
		this.event = event;
	}

	public String getAction()
	{
		return this.action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public UMEventArgs getArgs()
	{
		return this.args;
	}

	public void setArgs(UMEventArgs args)
	{
		this.args = args;
	}

	public void execute(UMActivity activity)
	{
		// Drops the first seven characters without checking them, so "action:save" gives "save". A
		// shorter string throws StringIndexOutOfBoundsException.
		String actionName = this.action.substring(
				"action:".length(), this.action.length());
		ACTOrder order = activity.getActionOrder(actionName);

		if (order == null)
		{
			Toast.makeText(activity, "没有找到Action - " + this.action, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// The same args object is handed on, and ACTOrder.execute puts its own pairs into it, so
		// this object is changed by the call.
		order.execute(activity, this.args, this.sender);
	}
}
