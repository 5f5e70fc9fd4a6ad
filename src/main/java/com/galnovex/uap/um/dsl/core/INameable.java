package com.galnovex.uap.um.dsl.core;

/**
 * Something that is found by its name.
 */
public interface INameable {
	String getName();
}
