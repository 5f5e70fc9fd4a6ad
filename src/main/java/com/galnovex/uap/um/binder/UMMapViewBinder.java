package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a map view's location data to its field.
 */
public class UMMapViewBinder extends UMBinder {

	public UMMapViewBinder(IUMContextAccessor dataSource) {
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
