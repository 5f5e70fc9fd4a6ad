package com.galnovex.uap.um.dsl;

/**
 * A node part that can be copied.
 */
public interface ICloneable<T> {
	T clone();
}
