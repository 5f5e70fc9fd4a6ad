package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds an image's source (path or url) to its field.
 */
public class UMImageBinder extends UMBinder {

	public UMImageBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof UMControl) {
			((UMControl) control).setProperty("src", valueText());
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof UMControl) {
			dataCollect(((UMControl) control).getProperty("src"));
		}
	}

	@Override
	public void dataCollect(String value) {
		writeValue(value);
	}
}
