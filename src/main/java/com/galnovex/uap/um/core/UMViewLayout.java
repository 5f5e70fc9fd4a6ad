/*
 * Vertical LinearLayout that acts as a UMControl by delegating property, event, setup and init
 * calls to a ThirdControl wrapped around itself, and keeps the UMWindow it was built for. init
 * applies vertical orientation and wrap-content size after the delegate's init, so those settings
 * win over the delegate's. getProperty always returns null, and getAllProperty returns the
 * delegate's string form.
 */
package com.galnovex.uap.um.core;

import android.widget.LinearLayout;

import com.galnovex.uap.um.base.OnEventListener;
import com.galnovex.uap.um.base.UMAttributeSet;
import com.galnovex.uap.um.base.UMControl;
import com.galnovex.uap.um.third.ThirdControl;

public class UMViewLayout extends LinearLayout implements UMControl {
	private UMWindow parent = null;

	public UMViewLayout(UMWindow ctx) {
		super(ctx.getActivity());
		if (ctx == null) {
			throw new Error("UMWindow的构造参数ctx不能为空");
		}
		parent = ctx;
		mControl = new ThirdControl(this);
	}

	protected ThirdControl mControl = null;

	@Override
	public void setProperty(String name, String value) {
		mControl.setProperty(name, value);
	}

	@Override
	public void setProperty(UMAttributeSet atts) {
		mControl.setProperty(atts);
	}

	@Override
	public void setEvent(String name, OnEventListener onevent) {
		mControl.setEvent(name, onevent);
	}

	@Override
	public void init() {
		mControl.init();
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public String getProperty(String name) {
		return null;
	}

	@Override
	public void setup() {
		mControl.setup();
	}

	@Override
	public String getAllProperty() {
		return mControl.toString();
	}

}
