package com.almetix.iapppdf.core;

import android.graphics.RectF;

import com.almetix.iapppdf.core.codec.CodecPageInfo;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A page laid out in the view: its bounds at zoom 1 in view pixels, the selected text and the
 * search hits (page coordinates) to highlight.
 */
public class Page {
    public final PageIndex index;
    public final CodecPageInfo info;
    /** Layout at zoom 1, set by the view controller. */
    public final RectF bounds = new RectF();
    private LinkedList<PageText> selectPageText = new LinkedList<PageText>();
    private List<RectF> searchResults = new ArrayList<RectF>();

    public Page(PageIndex index, CodecPageInfo info) {
        this.index = index;
        this.info = info;
    }

    /** Height over width of the page (1 when unknown). */
    public float getAspectRatio() {
        if (info == null || info.width == 0) {
            return 1.0f;
        }
        return ((info.rotation / 90) % 2 != 0) ? (float) info.width / info.height : (float) info.height / info.width;
    }

    public RectF getBounds(float zoom) {
        return new RectF(bounds.left * zoom, bounds.top * zoom, bounds.right * zoom, bounds.bottom * zoom);
    }

    public void setSelectPageText(LinkedList<PageText> texts) {
        this.selectPageText = texts == null ? new LinkedList<PageText>() : new LinkedList<PageText>(texts);
    }

    public LinkedList<PageText> getSelectPageText() {
        return selectPageText;
    }

    public void setSearchResults(List<RectF> results) {
        this.searchResults = results == null ? new ArrayList<RectF>() : results;
    }

    public List<RectF> getSearchResults() {
        return searchResults;
    }
}
