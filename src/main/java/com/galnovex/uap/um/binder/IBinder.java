package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds one control to one field of the page's data context: dataBinding writes the field into the
 * control, dataCollect writes the control's value back into the field.
 */
public interface IBinder {
	void setControl(View control);

	View getControl();

	void setBindInfo(BindInfo info);

	BindInfo getBindInfo();

	void setDataSource(IUMContextAccessor dataSource);

	IUMContextAccessor getDataSource();

	Object getValue();

	void dataBinding();

	void dataCollect(String value);

	void dataCollect();

	boolean isAutoCollect();

	void setAutoCollect(boolean autoCollect);
}
