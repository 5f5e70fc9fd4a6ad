package com.galnovex.uap.um.core;

/**
 * A page whose data context is bound to its controls.
 */
public interface IUMDataBinding {
	void setUMContext(XJSON model);

	void onDatabinding();

	void onLoad();
}
