package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds an image's source (path or url) to its field.
 */
public class UMImageBinder extends UMValuePropertyBinder {

	public UMImageBinder(IUMContextAccessor dataSource) {
		super(dataSource, "src");
	}
}
