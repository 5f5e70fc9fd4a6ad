package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Collects the pictures the camera control took (paths) into its field; binding shows nothing.
 */
public class UMCameraBinder extends UMValuePropertyBinder {

	public UMCameraBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	/** A camera shows no bound value. */
	@Override
	public void dataBinding() {
	}
}
