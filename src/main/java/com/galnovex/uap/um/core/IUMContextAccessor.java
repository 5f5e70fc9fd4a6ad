package com.galnovex.uap.um.core;

import org.json.JSONException;

/**
 * Access to a page's data context by path ("a.b.c").
 */
public interface IUMContextAccessor {
	Object getValue(String path) throws JSONException;

	void setValue(String path, Object value);

	XJSON getUMContext();
}
