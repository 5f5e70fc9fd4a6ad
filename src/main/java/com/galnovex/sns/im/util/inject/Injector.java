package com.galnovex.sns.im.util.inject;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills a screen's view fields that are still empty with the views of the same id name
 * (field "titleView" gets R.id.titleView) found under the root view.
 */
public class Injector {

    private static final Injector instance = new Injector();

    private Injector() {
    }

    public static Injector getInstance() {
        return instance;
    }

    public void injectView(Object target, View root) {
        if (target == null || root == null) {
            return;
        }
        Context context = root.getContext();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    View view = root.findViewById(id);
                    if (field.get(target) == null && view != null && field.getType().isInstance(view)) {
                        field.set(target, view);
                    }
                } catch (IllegalAccessException e) {
                    // leave the field as it is
                }
            }
        }
    }
}
