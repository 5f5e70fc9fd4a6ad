/*
 * Base for dialog factories that keep one window initializer and turn a title, a content view and
 * two button labels with listeners into a CustomDialog2 by filling its Builder.
 */
package com.pelmetia.config;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class BaseDialogFactory {
	protected CustomDialog2.DialogInitializer initializer = null;
	
	protected BaseDialogFactory(CustomDialog2.DialogInitializer dialogInitializer) {
		initializer = dialogInitializer;
	}
	
	/**
	 * Uses the initializer passed as the last argument, not the field, so subclasses hand in their
	 * field themselves; a theme of -1 selects the default style.
	 */
	public CustomDialog2 buildDialog(Context context, int theme, CharSequence title, View view, CharSequence confirmText, 
			DialogInterface.OnClickListener confirmListener, CharSequence cancelText, DialogInterface.OnClickListener cancelListener, CustomDialog2.DialogInitializer dialogInitializer) {
		CustomDialog2.Builder builder = new CustomDialog2.Builder(context);
		builder.setTheme(theme);
		builder.setTitle(title);
		builder.setContentView(view);
		builder.setConfirmButton(confirmText, confirmListener);
		builder.setCancelButton(cancelText, cancelListener);
		builder.setInitializer(dialogInitializer);
		return builder.create();
	}
}
