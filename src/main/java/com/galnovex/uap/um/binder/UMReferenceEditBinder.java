package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a reference edit's text to its field.
 */
public class UMReferenceEditBinder extends UMBaseBinder {

	public UMReferenceEditBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
