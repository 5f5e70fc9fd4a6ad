package com.galnovex.uap.um.base;

import com.galnovex.uap.um.control.UMToggleButtonGroup;

/**
 * A button of a toggle-button group: on, off, and switched by the group. setParent and on answer
 * the button itself.
 */
public interface IUMSwitchButton {
	Object setParent(UMToggleButtonGroup group);

	Object on();

	void off();

	boolean isOn();

	/** Sets the state to on. */
	void switch_(boolean on);
}
