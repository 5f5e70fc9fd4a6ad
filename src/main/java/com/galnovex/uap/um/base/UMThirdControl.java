package com.galnovex.uap.um.base;

/**
 * A control of the third-party set (XLabel, XEditText, ...): the same property and event surface
 * as {@link UMControl}.
 */
public interface UMThirdControl {
	void setProperty(String key, String value);

	void setProperty(UMAttributeSet attrs);

	String getProperty(String key);

	String getAllProperty();

	void setEvent(String name, OnEventListener listener);

	void init();

	void setup();
}
