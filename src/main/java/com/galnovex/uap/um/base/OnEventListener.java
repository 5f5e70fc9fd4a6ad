package com.galnovex.uap.um.base;

import android.view.View;

/**
 * Handler of a UM event raised by a control (or, with a null sender, by the page).
 */
public interface OnEventListener {
	void onEvent(View sender, UMEventArgs args);
}
