package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a combo box's selected value to its field.
 */
public class UMComboBoxBinder extends UMValuePropertyBinder {

	public UMComboBoxBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
