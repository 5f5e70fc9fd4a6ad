package com.galnovex.uap.um.binder;

import android.view.View;
import android.widget.CompoundButton;

import com.galnovex.uap.um.core.IUMContextAccessor;

/**
 * Binds a check box to its field: "true" / "1" checks it; collecting writes "true" or "false".
 */
public class UMCheckBoxBinder extends UMBinder {

	public UMCheckBoxBinder(IUMContextAccessor dataSource) {
		super(dataSource);
	}

	@Override
	public void dataBinding() {
		View control = getControl();
		if (control instanceof CompoundButton) {
			String v = valueText().trim();
			((CompoundButton) control).setChecked("true".equalsIgnoreCase(v) || "1".equals(v));
		}
	}

	@Override
	public void dataCollect() {
		View control = getControl();
		if (control instanceof CompoundButton) {
			dataCollect(String.valueOf(((CompoundButton) control).isChecked()));
		}
	}

	@Override
	public void dataCollect(String value) {
		writeValue(value);
	}
}
