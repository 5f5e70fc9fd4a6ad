package com.galnovex.uap.um.binder;

import android.view.View;
import android.widget.TextView;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds the text of a text control (password, label, ...) to its field.
 */
public class UMBaseBinder extends UMBinder {

	public UMBaseBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof TextView) {
			((TextView) control).setText(valueText());
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof TextView) {
			dataCollect(((TextView) control).getText().toString());
		}
	}

	@Override
	public void dataCollect(String value) {
		writeValue(value);
	}
}
