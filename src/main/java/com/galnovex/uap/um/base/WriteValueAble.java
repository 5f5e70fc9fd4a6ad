package com.galnovex.uap.um.base;

/**
 * A control whose shown value a page can write directly.
 */
public interface WriteValueAble {
	void writeValue(String value);
}
