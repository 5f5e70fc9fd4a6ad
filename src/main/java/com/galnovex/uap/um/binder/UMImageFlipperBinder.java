package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds an image flipper's image list to its field.
 */
public class UMImageFlipperBinder extends UMValuePropertyBinder {

	public UMImageFlipperBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
