package com.almetix.iapppdf.core;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.almetix.iapppdf.core.codec.AbstractCodecDocument;
import com.almetix.iapppdf.core.codec.CodecContext;
import com.almetix.iapppdf.core.codec.CodecPage;
import com.almetix.iapppdf.core.codec.CodecPageInfo;
import com.almetix.iapppdf.core.codec.OutlineLink;

import java.util.Collections;
import java.util.List;

/**
 * Opens a document through its codec and renders its pages to bitmaps.
 */
public class DecodeServiceBase {
    /** Whether search hits are drawn over the pages. */
    public static boolean isNeedHighlight = false;

    private final CodecContext codecContext;
    public AbstractCodecDocument document;

    public DecodeServiceBase(CodecContext codecContext) {
        this.codecContext = codecContext;
    }

    public void open(String fileName, String password) {
        recycle();
        document = codecContext.openDocument(fileName, password == null ? "" : password);
    }

    public void open(byte[] data, String password) {
        recycle();
        document = codecContext.openDocument(data, password == null ? "" : password);
    }

    public int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public CodecPageInfo getPageInfo(int pageIndex) {
        return document == null ? null : document.getPageInfo(pageIndex);
    }

    public List<OutlineLink> getOutline() {
        return document == null ? Collections.<OutlineLink>emptyList() : document.getOutline();
    }

    /** The whole page rendered at width x height, or null without a document. */
    public Bitmap renderPage(int pageIndex, int width, int height) {
        if (document == null || width <= 0 || height <= 0) {
            return null;
        }
        CodecPage page = document.getPage(pageIndex);
        if (page == null) {
            return null;
        }
        return page.renderBitmap(null, width, height, new RectF(0, 0, 1, 1)).toBitmap().getBitmap();
    }

    public void recycle() {
        if (document != null) {
            document.recycle();
            document = null;
        }
    }
}
