package com.galnovex.sns.im.util.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Field checks used when settings objects are stored field by field.
 */
public class YMReflectUtils {

    public static boolean isTransient(Field field) {
        return Modifier.isTransient(field.getModifiers());
    }

    /** Primitives, their wrappers and String. */
    public static boolean isBaseDateType(Field field) {
        Class<?> c = field.getType();
        return c.isPrimitive() || c == String.class || c == Integer.class || c == Long.class
                || c == Boolean.class || c == Float.class || c == Double.class || c == Short.class
                || c == Byte.class || c == Character.class;
    }
}
