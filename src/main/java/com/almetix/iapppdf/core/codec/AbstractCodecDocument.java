package com.almetix.iapppdf.core.codec;

import java.util.Collections;
import java.util.List;

/**
 * A document opened by a codec, known by the handle the codec gave it.
 */
public abstract class AbstractCodecDocument {
    protected final CodecContext context;
    protected final long documentHandle;
    private boolean recycled;

    protected AbstractCodecDocument(CodecContext context, long documentHandle) {
        this.context = context;
        this.documentHandle = documentHandle;
    }

    public abstract CodecPage getPage(int pageIndex);

    public abstract int getPageCount();

    public abstract CodecPageInfo getPageInfo(int pageIndex);

    public List<OutlineLink> getOutline() {
        return Collections.emptyList();
    }

    protected abstract void freeDocument();

    public final void recycle() {
        if (!recycled) {
            recycled = true;
            freeDocument();
        }
    }

    public boolean isRecycled() {
        return recycled;
    }
}
