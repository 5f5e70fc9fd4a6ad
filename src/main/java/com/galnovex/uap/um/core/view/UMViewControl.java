/*
 * A view group that forwards property setting, event wiring and the init and setup steps to a
 * ThirdControl created around itself, and lays its children out vertically once init runs.
 */
package com.galnovex.uap.um.core.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.galnovex.uap.um.base.LayoutBinderGroup;
import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMEventListener;
import com.galnovex.uap.um.base.UMThirdControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMViewControl extends LayoutBinderGroup implements UMEventListener, UMThirdControl {
	protected ThirdControl mControl = new ThirdControl(this);

	public UMViewControl(Context context) {
		super(context);
	}

	@Override
	public void setProperty(String name, String value) {
		// Names are lowercased before delegation, so "Width" and "width" set the same property.
		name = name.toLowerCase();
		mControl.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet attr) {
		mControl.setProperty(attr);
	}

	@Override
	public String getProperty(String name) {
		return null;
	}

	@Override
	public String getAllProperty() {
		// Returns the ThirdControl's string form rather than a list built here.
		return mControl.toString();
	}

	@Override
	public void setEvent(String name, OnEventListener listener) {
		mControl.setEvent(name, listener);
	}

	@Override
	public void init() {
		mControl.init();

		// Orientation is set only after the control's own init has run.
		this.setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setup() {
		mControl.setup();
	}
}
