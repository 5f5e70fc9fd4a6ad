package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a map view's location data to its field.
 */
public class UMMapViewBinder extends UMValuePropertyBinder {

	public UMMapViewBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
