package com.almetix.iapppdf.core;

/**
 * A page's place in the document (docIndex) and in the view (viewIndex), both from 0.
 */
public class PageIndex {
    public static final PageIndex FIRST = new PageIndex(0, 0);
    public final int docIndex;
    public final int viewIndex;

    public PageIndex(int docIndex, int viewIndex) {
        this.docIndex = docIndex;
        this.viewIndex = viewIndex;
    }
}
