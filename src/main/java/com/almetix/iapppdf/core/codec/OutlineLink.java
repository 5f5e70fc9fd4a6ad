package com.almetix.iapppdf.core.codec;

import android.graphics.RectF;

/**
 * One outline (bookmark) entry: its title, nesting level and target page (from 0) with the target
 * position as page fractions.
 */
public class OutlineLink {
    public final String title;
    public final int level;
    public final int targetPage;
    public final RectF targetRect;

    public OutlineLink(String title, int level, int targetPage, RectF targetRect) {
        this.title = title;
        this.level = level;
        this.targetPage = targetPage;
        this.targetRect = targetRect;
    }

    @Override
    public String toString() {
        return title;
    }
}
