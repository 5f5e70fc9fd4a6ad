package com.galnovex.uap.um.base;

/**
 * A control that a UM page description creates: it takes the page's attributes and events, and
 * answers its properties by name.
 */
public interface UMControl {
	void setProperty(String key, String value);

	void setProperty(UMAttributeSet attrs);

	String getProperty(String key);

	String getAllProperty();

	void setEvent(String name, OnEventListener listener);

	void init();

	void setup();
}
