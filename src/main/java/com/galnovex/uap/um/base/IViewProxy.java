package com.galnovex.uap.um.base;

import android.app.Activity;

/**
 * A page that can be opened from another activity: its id and page class.
 */
public interface IViewProxy {
	void open(Activity activity);

	String getId();

	Class<?> getViewClass();

	void setViewClass(Class<?> viewClass);
}
