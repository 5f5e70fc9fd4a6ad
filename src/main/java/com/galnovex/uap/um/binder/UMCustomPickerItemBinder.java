package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a custom picker's picked value to its field.
 */
public class UMCustomPickerItemBinder extends UMValuePropertyBinder {

	public UMCustomPickerItemBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
