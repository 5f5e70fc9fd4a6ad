package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * The button control, and the base of the buttons that start a job (camera, map, code scan,
 * telephone). "disabled" turns it off; the other properties and events go to the common control.
 */
public class UMButton extends Button implements UMControl {
	protected ThirdControl mControl = new ThirdControl(this);

	public UMButton(Context context) {
		super(context);
	}

	public UMButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUMButtonEnable(boolean enable) {
		setEnabled(enable);
		setClickable(enable);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("disabled")) {
			setUMButtonEnable(!(value.equalsIgnoreCase("disabled") || value.equalsIgnoreCase("true")));
		} else {
			mControl.setProperty(name, value);
		}
	}

	@Override
	public void setProperty(UMAttributeSet attrs) {
		mControl.setProperty(attrs);
	}

	@Override
	public String getProperty(String name) {
		return null;
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		mControl.init();
	}

	@Override
	public void setup() {
		mControl.setup();
	}
}
