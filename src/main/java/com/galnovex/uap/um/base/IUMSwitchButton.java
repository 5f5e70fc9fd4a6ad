package com.galnovex.uap.um.base;

public interface IUMSwitchButton {
	Object setParent(UMToggleButtonGroup arg0);

	void off();

	Object on();

	boolean isOn();
}
