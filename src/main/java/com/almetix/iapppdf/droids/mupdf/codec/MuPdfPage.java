package com.almetix.iapppdf.droids.mupdf.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.almetix.iapppdf.common.bitmaps.ByteBufferBitmap;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.codec.CodecPage;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * A page of a MuPdfDocument, known by the engine's page handle. Like the document, it is served by
 * native calls into the MuPDF engine. Page numbers are 1-based here.
 */
public class MuPdfPage implements CodecPage {
    private final long docHandle;
    private final long pageHandle;
    private final int pageNo;
    private final RectF bounds;
    private boolean recycled;

    private MuPdfPage(long docHandle, long pageHandle, int pageNo) {
        this.docHandle = docHandle;
        this.pageHandle = pageHandle;
        this.pageNo = pageNo;
        float[] box = new float[4];
        getBounds(docHandle, pageHandle, box);
        this.bounds = new RectF(box[0], box[1], box[2], box[3]);
        // the viewer reads each opened page's bounds and rotation by page number (from 1)
        IAppPDFActivity.pageBounds.put(pageNo, getBounds());
        IAppPDFActivity.pageRatotes.put(pageNo, getRatote());
        IAppPDFActivity.docBounds.put(docHandle, IAppPDFActivity.pageBounds);
    }

    /** Opens page pageNo (1-based) of the document. */
    public static MuPdfPage createPage(long docHandle, int pageNo) {
        return new MuPdfPage(docHandle, open(docHandle, pageNo), pageNo);
    }

    public static native long open(long docHandle, int pageNo);

    public static native void free(long docHandle, long pageHandle);

    private static native void getBounds(long docHandle, long pageHandle, float[] bounds);

    private static native int getRotate(long docHandle, long pageHandle);

    /** Renders the part of the page given by matrix (page to bitmap) into the bitmap. */
    private static native boolean renderPage(long docHandle, long pageHandle, int[] viewbox, float[] matrix, Bitmap bitmap);

    /** Hit boxes (left, top, right, bottom, ...) of text on the page. */
    private static native float[] search(long docHandle, long pageHandle, String text);

    /** Each character of the page with its box, as parallel arrays. */
    private static native String[] getText(long docHandle, long pageHandle, List<float[]> boxes);

    public long getPageHandle() {
        return pageHandle;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getRatote() {
        return getRotate(docHandle, pageHandle);
    }

    public RectF getBounds() {
        return new RectF(bounds);
    }

    @Override
    public int getWidth() {
        return (int) bounds.width();
    }

    @Override
    public int getHeight() {
        return (int) bounds.height();
    }

    @Override
    public ByteBufferBitmap renderBitmap(ViewState viewState, int width, int height, RectF slice) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        float sx = width / (slice.width() * bounds.width());
        float sy = height / (slice.height() * bounds.height());
        float[] matrix = {sx, 0, 0, sy, -slice.left * bounds.width() * sx, -slice.top * bounds.height() * sy};
        renderPage(docHandle, pageHandle, new int[]{0, 0, width, height}, matrix, bitmap);
        return new ByteBufferBitmap(bitmap);
    }

    /** Boxes (page points) of every occurrence of text on the page. */
    public List<RectF> searchText1(String text) {
        List<RectF> list = new ArrayList<RectF>();
        float[] boxes = text == null || text.length() == 0 ? null : search(docHandle, pageHandle, text);
        if (boxes != null) {
            for (int i = 0; i + 3 < boxes.length; i += 4) {
                list.add(new RectF(boxes[i], boxes[i + 1], boxes[i + 2], boxes[i + 3]));
            }
        }
        return list;
    }

    /** Every character of the page in reading order. */
    public LinkedList<PageText> getPageAllText() {
        List<float[]> boxes = new ArrayList<float[]>();
        String[] chars = getText(docHandle, pageHandle, boxes);
        LinkedList<PageText> list = new LinkedList<PageText>();
        if (chars != null) {
            for (int i = 0; i < chars.length && i < boxes.size(); i++) {
                float[] b = boxes.get(i);
                list.add(new PageText(chars[i], new RectF(b[0], b[1], b[2], b[3])));
            }
        }
        return list;
    }

    @Override
    public void recycle() {
        if (!recycled) {
            recycled = true;
            free(docHandle, pageHandle);
        }
    }

    @Override
    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public String toString() {
        return "MuPdfPage" + Arrays.asList(pageNo, pageHandle);
    }
}
