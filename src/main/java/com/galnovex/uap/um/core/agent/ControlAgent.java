package com.galnovex.uap.um.core.agent;

import android.view.View;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;

/**
 * A control as the page scripts see it: id, view, properties and events.
 */
public interface ControlAgent {
	void init();

	void setup();

	void setId(int id);

	int getId();

	View getView();

	void setEvent(String key, OnEventListener listener);

	void setProperty(String key, String value);

	void setProperty(UMAttributeSet map);

	String getProperty(String key);
}
