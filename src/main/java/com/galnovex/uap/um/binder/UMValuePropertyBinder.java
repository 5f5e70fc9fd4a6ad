package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a UM control's "value" property (or the one a subclass names) to its field; the controls' own binders extend it.
 */
public class UMValuePropertyBinder extends UMBinder {

	private final String property;

	public UMValuePropertyBinder(IUMContextAccessor dataSource) {
		this(dataSource, "value");
	}

	protected UMValuePropertyBinder(IUMContextAccessor dataSource, String property) {
		super(dataSource);
		this.property = property;
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof UMControl) {
			((UMControl) control).setProperty(property, valueText());
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty(property));
		}
	}

	@Override
	public void dataCollect(String value) {
		writeValue(value);
	}
}
