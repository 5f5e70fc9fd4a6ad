package com.galnovex.uap.um.binder;

import java.util.Collection;

/**
 * A binder that holds other binders and binds or collects them all at once.
 */
public interface IBinderGroup extends IBinder {
	void addBinderToGroup(IBinder binder);

	void addBinderToGroup(int key, IBinder binder);

	void bindingAll();

	void collectAll();

	Collection<IBinder> values();
}
