package com.galnovex.uap.um.binder;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a chart's data to its field.
 */
public class UMChartViewBinder extends UMValuePropertyBinder {

	public UMChartViewBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}
}
