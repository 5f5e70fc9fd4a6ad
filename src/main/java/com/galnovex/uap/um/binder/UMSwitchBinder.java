package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a switch's on/off value to its field.
 */
public class UMSwitchBinder extends UMValuePropertyBinder {

	public UMSwitchBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
