/*
 * Opens a view by starting the Activity class given to setViewClass, through an explicit Intent
 * built from the stored context; getId always returns null.
 */
package com.galnovex.uap.um.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class SimpleViewProxy implements IViewProxy {
	private Context context;
	private Class<?> mClass;

	public SimpleViewProxy(Context context) {
		this.context = context;
	}

	@Override
	public void open(Activity activity) {
		activity.startActivity(new Intent(this.context, mClass));
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public Class<?> getViewClass() {
		return mClass;
	}

	@Override
	public void setViewClass(Class<?> claz) {
		this.mClass = claz;
	}
}
