package com.galnovex.uap.um.util;

import java.lang.reflect.Field;

/**
 * Sets a field of an object (declared in its class or a superclass) that has no setter.
 */
public class PropertyUtil {

	/** False when no such field exists or it cannot be set. */
	public static boolean setFieldValue(Object target, String fieldName, Object value) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				f.set(target, value);
				return true;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
