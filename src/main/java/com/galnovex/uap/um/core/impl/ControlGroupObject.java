package com.galnovex.uap.um.core.impl;

import android.view.View;
import android.view.ViewGroup;

/**
 * A control object whose view holds other controls; views are found by id inside it.
 */
public abstract class ControlGroupObject extends ControlObject {

	public ControlGroupObject(ViewGroup view) {
		super(view);
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	public void addControl(ControlObject control) {
		((ViewGroup) getView()).addView(control.getView());
	}
}
