package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Collects the pictures the camera control took (paths) into its field; binding shows nothing.
 */
public class UMCameraBinder extends UMBinder {

	public UMCameraBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	/** A camera shows no bound value. */
	@Override
	public void dataBinding() {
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
