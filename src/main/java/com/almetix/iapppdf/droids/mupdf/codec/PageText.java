package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.RectF;

/**
 * One character of a page's text: its value, its box on the page (page points) and, once mapped,
 * its box on screen.
 */
public class PageText {
    private final String codeValue;
    private final RectF codeRectF;
    private RectF screen_rect;

    public PageText(String codeValue, RectF codeRectF) {
        this.codeValue = codeValue;
        this.codeRectF = codeRectF;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public RectF getCodeRectF() {
        return codeRectF;
    }

    public RectF getScreen_rect() {
        return screen_rect;
    }

    public void setScreen_rect(RectF screen_rect) {
        this.screen_rect = screen_rect;
    }

    public float getLeft() {
        return codeRectF.left;
    }

    public float getTop() {
        return codeRectF.top;
    }

    public float getRight() {
        return codeRectF.right;
    }

    public float getBottom() {
        return codeRectF.bottom;
    }
}
