package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a seek bar's value to its field.
 */
public class UMSeekBarBinder extends UMValuePropertyBinder {

	public UMSeekBarBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
