package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a date picker's date text to its field.
 */
public class UMDatePickerBinder extends UMValuePropertyBinder {

	public UMDatePickerBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
