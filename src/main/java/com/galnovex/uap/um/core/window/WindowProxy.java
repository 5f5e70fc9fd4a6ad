package com.galnovex.uap.um.core.window;

import android.view.View;

import com.galnovex.uap.um.core.UMActivity;

/**
 * A window of a UM page: its view, id and page.
 */
public interface WindowProxy {
	View getView();

	int getId();

	UMActivity getContext();
}
