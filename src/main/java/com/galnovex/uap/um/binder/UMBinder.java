package com.galnovex.uap.um.binder;

import android.view.View;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Base of the control binders: holds the control, its bind field and the data context; the value
 * is read from the data context by the bind field.
 */
public abstract class UMBinder implements IBinder {
	private View control;
	private BindInfo bindInfo;
	private IUMContextAccessor dataSource;
	private boolean autoCollect = true;

	public UMBinder(IUMContextAccessor dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void setControl(View control) {
		this.control = control;
	}

	@Override
	public View getControl() {
		return control;
	}

	@Override
	public void setBindInfo(BindInfo bindInfo) {
		this.bindInfo = bindInfo;
	}

	@Override
	public BindInfo getBindInfo() {
		return bindInfo;
	}

	@Override
	public void setDataSource(IUMContextAccessor dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public IUMContextAccessor getDataSource() {
		return dataSource;
	}

	/** The bound field's value, "" when there is no field or no value. */
	@Override
	public Object getValue() {
		if (bindInfo == null || bindInfo.getBindField() == null || dataSource == null) {
			return "";
		}
		try {
			Object value = dataSource.getValue(bindInfo.getBindField());
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void dataCollect() {
	}

	@Override
	public boolean isAutoCollect() {
		return autoCollect;
	}

	@Override
	public void setAutoCollect(boolean autoCollect) {
		this.autoCollect = autoCollect;
	}

	/** The bound value as text ("" when there is none). */
	protected String valueText() {
		Object v = getValue();
		return v == null ? "" : v.toString();
	}

	/** Writes value into the bound field and reports the change; nothing without a field. */
	protected void writeValue(String value) {
		if (bindInfo == null || bindInfo.getBindField() == null || dataSource == null) {
			return;
		}
		dataSource.setValue(bindInfo.getBindField(), value);
		onDataChanged(value);
	}

	/** Called after a collected value was written to the data context; subclasses may react. */
	protected void onDataChanged(String value) {
	}
}
