package com.galnovex.uap.um.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.galnovex.uap.um.base.IUMSwitchButton;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

/**
 * A button that stays on or off, alone or in a toggle button group. "value" is what the group
 * reports when it is on; "texton"/"textoff" its captions; "checked" its state.
 */
public class UMToggleButton extends ToggleButton implements IUMSwitchButton, UMControl {
	protected ThirdControl mControl = new ThirdControl(this);
	private UMToggleButtonGroup parent;
	private String mValue = "";

	public UMToggleButton(Context context) {
		super(context);
	}

	public UMToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getMValue() {
		return mValue;
	}

	public String getMTextOn() {
		return getTextOn() == null ? "" : getTextOn().toString();
	}

	@Override
	public Object setParent(UMToggleButtonGroup group) {
		parent = group;
		return this;
	}

	public UMToggleButtonGroup getParentGroup() {
		return parent;
	}

	@Override
	public Object on() {
		setChecked(true);
		return this;
	}

	@Override
	public void off() {
		setChecked(false);
	}

	@Override
	public boolean isOn() {
		return isChecked();
	}

	/**
	 * Sets the state, as a data binding gives it.
	 */
	public void switch_(boolean on) {
		setChecked(on);
	}

	@Override
	public void setProperty(String name, String value) {
		if (name.equalsIgnoreCase("value")) {
			mValue = value;
		} else if (name.equalsIgnoreCase("texton")) {
			setTextOn(value);
			setChecked(isChecked());
		} else if (name.equalsIgnoreCase("textoff")) {
			setTextOff(value);
			setChecked(isChecked());
		} else if (name.equalsIgnoreCase("checked")) {
			setChecked(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("checked"));
		} else if (name.equalsIgnoreCase("disabled")) {
			setEnabled(!(value.equalsIgnoreCase("disabled") || value.equalsIgnoreCase("true")));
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
		if (name.equalsIgnoreCase("value")) {
			return mValue;
		}
		if (name.equalsIgnoreCase("checked")) {
			return String.valueOf(isChecked());
		}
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
