package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a progress bar's value to its field.
 */
public class UMProgressBarBinder extends UMValuePropertyBinder {

	public UMProgressBarBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
