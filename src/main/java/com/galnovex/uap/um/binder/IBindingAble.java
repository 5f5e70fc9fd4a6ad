package com.galnovex.uap.um.binder;

/**
 * A control that carries a binder.
 */
public interface IBindingAble {
	IBinder getBinder();

	/** @param notCreateWhenNull true: answer null instead of creating a binder when there is none. */
	IBinder getBinder(boolean notCreateWhenNull);

	void setBinder(IBinder binder);
}
