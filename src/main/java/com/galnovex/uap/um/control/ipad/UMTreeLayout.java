package com.galnovex.uap.um.control.ipad;

import android.content.Context;

import com.galnovex.uap.um.control.XVerticalLayout;

/**
 * The left (menu) pane of the split tablet layout; it holds the list whose items open pages in the centre pane.
 */
public class UMTreeLayout extends XVerticalLayout {
	public UMTreeLayout(Context context) {
		super(context);
	}
}
