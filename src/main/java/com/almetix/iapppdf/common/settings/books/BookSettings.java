package com.almetix.iapppdf.common.settings.books;

import com.almetix.iapppdf.common.settings.types.BookRotationType;
import com.almetix.iapppdf.common.settings.types.PageAlign;
import com.almetix.iapppdf.core.PageIndex;

/**
 * Reading state of one document: current page, zoom, page fit, rotation and the view offset.
 */
public class BookSettings {
    public final String fileName;
    public PageIndex currentPage = PageIndex.FIRST;
    public float zoom = 1.0f;
    public PageAlign pageAlign = PageAlign.WIDTH;
    public BookRotationType rotation = BookRotationType.UNSPECIFIED;
    public float offsetX;
    public float offsetY;

    public BookSettings(String fileName) {
        this.fileName = fileName;
    }

    public PageIndex getCurrentPage() {
        return currentPage;
    }

    public float getZoom() {
        return zoom;
    }
}
