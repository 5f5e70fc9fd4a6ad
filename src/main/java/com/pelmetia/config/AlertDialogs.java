/*
 * Static entry point that shows framed dialogs through one shared factory, whose initializer
 * adjusts every dialog it builds. setInitializer must run before show, because the instance starts
 * null and each call replaces it.
 */
package com.pelmetia.config;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public final class AlertDialogs extends BaseDialogFactory {
	private AlertDialogs(CustomDialog2.DialogInitializer initializer) {
		super(initializer);
	}
	
	private static AlertDialogs instance = null;
	
	public static CustomDialog2 show(Context context, String title, View content,
			CharSequence confirmText, DialogInterface.OnClickListener confirmListener,
			CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
		// Passes -1 as the theme, which Builder.create maps to the default dialog style.
		return instance.buildDialog(context, -1, title, content, confirmText, confirmListener, cancelText, cancelListener, instance.initializer);
	}
	
	public static void setInitializer(CustomDialog2.DialogInitializer initializer) {
		instance = new AlertDialogs(initializer);
	}
}
