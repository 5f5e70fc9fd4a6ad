package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.RectF;

import com.almetix.iapppdf.core.codec.OutlineLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a MuPDF document's outline through the engine, walking its tree depth first.
 */
public class MuPdfOutline {
    private static native long open(long docHandle);

    private static native void free(long outlineHandle);

    private static native String getTitle(long outlineHandle);

    /** Target page from 0, or -1 for an external link. */
    private static native int getPage(long outlineHandle);

    private static native long getNext(long outlineHandle);

    private static native long getChild(long outlineHandle);

    public List<OutlineLink> getOutline(long docHandle) {
        List<OutlineLink> list = new ArrayList<OutlineLink>();
        long root = open(docHandle);
        if (root != 0) {
            walk(root, 0, list);
            free(root);
        }
        return list;
    }

    private void walk(long node, int level, List<OutlineLink> list) {
        for (long n = node; n != 0; n = getNext(n)) {
            list.add(new OutlineLink(getTitle(n), level, getPage(n), new RectF()));
            long child = getChild(n);
            if (child != 0) {
                walk(child, level + 1, list);
            }
        }
    }
}
