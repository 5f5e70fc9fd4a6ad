package com.galnovex.uap.um.core;

import android.content.Context;
import android.view.View;

import com.galnovex.uap.um.base.UMEventArgs;

/**
 * Runs the action of a control's event on the control's page: a JavaScript function, a service
 * or a page method (see {@link UMActivity#run(String, UMEventArgs, View)}).
 */
public class ActionProcessor {
	/** The key of the callback object in event arguments. */
	public static final String CALLBACK_OBJECT = "callback_object";

	public static void execView(View sender, String action) {
		execView(sender, action, getUMEventArgs(sender));
	}

	public static void execView(View sender, String action, UMEventArgs args) {
		if (action == null || action.length() == 0 || sender == null) {
			return;
		}
		UMActivity activity = findActivity(sender.getContext());
		if (activity != null) {
			activity.run(action, args, sender);
		}
	}

	/** Fresh event arguments of the sender's page, null when it sits in no UM page. */
	public static UMEventArgs getUMEventArgs(View sender) {
		UMActivity activity = sender == null ? null : findActivity(sender.getContext());
		return activity == null ? null : UMEventArgs.obtain(activity);
	}

	private static UMActivity findActivity(Context context) {
		while (context instanceof android.content.ContextWrapper) {
			if (context instanceof UMActivity) {
				return (UMActivity) context;
			}
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return null;
	}
}
