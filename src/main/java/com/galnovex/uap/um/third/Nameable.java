package com.galnovex.uap.um.third;

/**
 * A container that tells its tag name (e.g. "div").
 */
public interface Nameable {
	String getName();
}
