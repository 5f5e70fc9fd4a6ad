package com.galnovex.uap.um.control.ipad;

import android.content.Context;

import com.galnovex.uap.um.control.XVerticalLayout;

/**
 * The right (content) pane of the split tablet layout.
 */
public class UMCenterLayout extends XVerticalLayout {
	public UMCenterLayout(Context context) {
		super(context);
	}
}
