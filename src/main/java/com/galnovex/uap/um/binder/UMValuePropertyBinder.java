package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a UM control's "value" property to its field; the controls' own binders extend it.
 */
public class UMValuePropertyBinder extends UMBinder {

	public UMValuePropertyBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof UMControl) {
			((UMControl) control).setProperty("value", valueText());
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty("value"));
		}
	}

	@Override
	public void dataCollect(String value) {
		writeValue(value);
	}
}
