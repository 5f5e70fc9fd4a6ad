package com.almetix.iapppdf.core;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IView;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lays the pages out one under another at the view width, keeps their rendered bitmaps and tracks
 * which page is current as the view scrolls. Pages are rendered on a background thread and the
 * view is redrawn when one is ready.
 */
public class AbstractViewController {
    public interface PageChangeListener {
        void currentPageChanged(int viewIndex, int pageCount);
    }

    private static final int GAP = 8;
    private final IActivityController base;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
    private final Set<Integer> pending = new HashSet<Integer>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler ui = new Handler(Looper.getMainLooper());
    private int layoutWidth;
    private PageChangeListener pageChangeListener;

    public AbstractViewController(IActivityController base) {
        this.base = base;
    }

    public IActivityController getBase() {
        return base;
    }

    public void setPageChangeListener(PageChangeListener l) {
        this.pageChangeListener = l;
    }

    private IView view() {
        return base.getView();
    }

    public int getScrollX() {
        IView v = view();
        return v == null ? 0 : v.getScrollX();
    }

    public int getScrollY() {
        IView v = view();
        return v == null ? 0 : v.getScrollY();
    }

    public int getWidth() {
        IView v = view();
        return v == null ? 0 : v.getWidth();
    }

    public int getHeight() {
        IView v = view();
        return v == null ? 0 : v.getHeight();
    }

    /** Places the pages for the given view width (zoom 1); returns the total height. */
    public float layoutPages(int width) {
        DocumentModel model = base.getDocumentModel();
        float top = 0;
        if (model != null) {
            for (Page p : model.getPages()) {
                float h = width * p.getAspectRatio();
                p.bounds.set(0, top, width, top + h);
                top += h + GAP;
            }
        }
        if (width != layoutWidth) {
            layoutWidth = width;
            invalidateAll();
        }
        return top;
    }

    /** Total height of the laid-out pages at the given zoom. */
    public float getContentHeight(float zoom) {
        DocumentModel model = base.getDocumentModel();
        if (model == null || model.getPageCount() == 0) return 0;
        return model.getPageObject(model.getPageCount() - 1).getBounds(zoom).bottom;
    }

    /** The bitmap of a page if rendered; otherwise starts rendering it and returns null. */
    public Bitmap getPageBitmap(final int index) {
        synchronized (bitmaps) {
            Bitmap b = bitmaps.get(index);
            if (b != null || pending.contains(index) || layoutWidth <= 0) {
                return b;
            }
            pending.add(index);
        }
        final DocumentModel model = base.getDocumentModel();
        final Page page = model == null ? null : model.getPageObject(index);
        if (page == null) {
            return null;
        }
        final int w = layoutWidth;
        final int h = Math.max(1, (int) page.bounds.height());
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = model.decodeService.renderPage(page.index.docIndex, w, h);
                } catch (RuntimeException e) {
                    android.util.Log.e("AbstractViewController", "render page " + index, e);
                }
                synchronized (bitmaps) {
                    pending.remove(index);
                    if (bitmap != null && w == layoutWidth) bitmaps.put(index, bitmap);
                }
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        redraw();
                    }
                });
            }
        });
        return null;
    }

    public void invalidatePage(int index) {
        synchronized (bitmaps) {
            bitmaps.remove(index);
        }
    }

    public void invalidateAll() {
        synchronized (bitmaps) {
            bitmaps.clear();
        }
    }

    public void redraw() {
        IView v = view();
        if (v != null) v.redrawView();
    }

    /** Scrolls so that the page's top is at the top of the view. */
    public void goToPage(int index) {
        DocumentModel model = base.getDocumentModel();
        IView v = view();
        if (model == null || v == null || model.getPageObject(index) == null) return;
        RectF r = model.getPageObject(index).getBounds(base.getZoomModel().getZoom());
        v.scrollToPosition(v.getScrollX(), (int) r.top);
        updateCurrentPage();
    }

    /** Makes the page under the middle of the view current and tells the listener. */
    public void updateCurrentPage() {
        DocumentModel model = base.getDocumentModel();
        if (model == null) return;
        float zoom = base.getZoomModel().getZoom();
        float mid = getScrollY() + getHeight() / 2f;
        for (Page p : model.getPages()) {
            RectF r = p.getBounds(zoom);
            if (mid >= r.top && mid <= r.bottom + GAP * zoom) {
                if (model.setCurrentPageIndex(p.index.viewIndex) && pageChangeListener != null) {
                    pageChangeListener.currentPageChanged(p.index.viewIndex, model.getPageCount());
                }
                break;
            }
        }
    }

    public void shutdown() {
        decoder.shutdownNow();
        invalidateAll();
    }
}
