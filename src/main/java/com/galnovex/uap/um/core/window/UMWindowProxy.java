/*
 * Adapts a UMActivity to the WindowProxy interface, exposing it as the window's context.
 */
package com.galnovex.uap.um.core.window;

import android.view.View;

import com.galnovex.uap.um.binder.SimpleBinderGroup;
import com.galnovex.uap.um.core.UMActivity;

public class UMWindowProxy extends SimpleBinderGroup implements WindowProxy {

	private UMActivity mParent;

	private View mView;

	public UMWindowProxy(UMActivity activity) {
		// A null activity is rejected with an Error, so getContext never returns null.
		if (activity == null)
			throw new Error("parent is null");

		mParent = activity;
	}

	@Override
	public View getView() {
		return null;
	}

	@Override
	public int getId() {
		// Reports View.NO_ID while no view is held.
		return mView == null ? View.NO_ID : mView.getId();
	}

	@Override
	public UMActivity getContext() {
		return mParent;
	}
}
