package com.almetix.iapppdf.emdev.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout parameter helpers.
 */
public class LayoutUtils {
    /** Gives view match-parent layout parameters of the parent's kind, ready for addView. */
    public static void fillInParent(ViewGroup parent, View view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
