package com.almetix.iapppdf.core.models;

import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.PageIndex;
import com.almetix.iapppdf.core.codec.CodecPageInfo;

/**
 * The pages of the open document and which one is current.
 */
public class DocumentModel {
    public final DecodeServiceBase decodeService;
    private Page[] pages = new Page[0];
    private int currentIndex;

    public DocumentModel(DecodeServiceBase decodeService) {
        this.decodeService = decodeService;
    }

    /** Builds one Page per document page from the codec's page info. */
    public void initPages() {
        int count = decodeService.getPageCount();
        Page[] list = new Page[count];
        for (int i = 0; i < count; i++) {
            CodecPageInfo info = decodeService.getPageInfo(i);
            if (info == null) {
                info = new CodecPageInfo();
                info.width = 595;
                info.height = 842;
            }
            list[i] = new Page(new PageIndex(i, i), info);
        }
        pages = list;
        currentIndex = Math.min(currentIndex, Math.max(0, count - 1));
    }

    public Page[] getPages() {
        return pages;
    }

    public int getPageCount() {
        return pages.length;
    }

    public Page getPageObject(int viewIndex) {
        return viewIndex >= 0 && viewIndex < pages.length ? pages[viewIndex] : null;
    }

    public Page getPageByDocIndex(int docIndex) {
        for (Page p : pages) {
            if (p.index.docIndex == docIndex) return p;
        }
        return null;
    }

    public Page getCurrentPageObject() {
        return getPageObject(currentIndex);
    }

    public int getCurrentViewPageIndex() {
        return currentIndex;
    }

    public int getCurrentDocPageIndex() {
        Page p = getCurrentPageObject();
        return p == null ? 0 : p.index.docIndex;
    }

    /** Returns true when the current page changed. */
    public boolean setCurrentPageIndex(int index) {
        if (index < 0 || index >= pages.length || index == currentIndex) {
            return false;
        }
        currentIndex = index;
        return true;
    }
}
