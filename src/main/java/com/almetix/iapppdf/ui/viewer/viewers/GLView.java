package com.almetix.iapppdf.ui.viewer.viewers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.company.annotations.AnnotController;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.core.ViewState;
import com.almetix.iapppdf.core.models.DocumentModel;
import com.almetix.iapppdf.core.models.ZoomModel;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.IView;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

import java.util.LinkedList;

/**
 * The document view: pages one under another, scrolled by drag and fling, zoomed by pinch. A tap
 * shows the annotation or form field under it (MuPDF documents); a long press
 * (the viewer's long touch time) selects the line of text under it and reports the selection to
 * the viewer. Selected text and search hits are drawn over their pages.
 */
public class GLView extends View implements IView, ZoomModel.ZoomListener {
    private final IActivityController base;
    private final Scroller scroller;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint blankPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    private AnnotController annotController;
    private final int touchSlop;
    private float downX, downY;
    private boolean longPressed;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            selectLineAt(downX, downY);
        }
    };

    public GLView(IActivityController base) {
        super(base.getActivity());
        this.base = base;
        scroller = new Scroller(getContext());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        blankPaint.setColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        base.getZoomModel().addListener(this);
        gestures = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                forceFinishScroll();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startPageScroll((int) dx, (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                startFling(vx, vy, null);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                DecodeServiceBase ds = GLView.this.base.getDecodeService();
                if (ds != null && ds.document instanceof MuPdfDocument) {
                    if (annotController == null) {
                        annotController = new AnnotController(GLView.this.base);
                    }
                    // the controller takes the page (insertPageNo) and the point on it in page units
                    float[] xy = GLView.this.base.getActivity().getInsertXY(e.getX(), e.getY(), false, 0);
                    if (xy[0] != -1) {
                        annotController.showAnnotationOrField(xy[0], xy[1]);
                    }
                    return true;
                }
                return false;
            }
        });
        gestures.setIsLongpressEnabled(false);
        scaleGestures = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                ZoomModel zm = GLView.this.base.getZoomModel();
                zm.setZoom(zm.getZoom() * detector.getScaleFactor());
                zm.commit();
                return true;
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IActivityController getBase() {
        return base;
    }

    private AbstractViewController controller() {
        return base.getDocumentController();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (base instanceof ViewerActivityController) {
            ((ViewerActivityController) base).onViewCreated();
        }
        if (controller() != null) {
            controller().layoutPages(w);
            controller().updateCurrentPage();
        }
    }

    @Override
    public void zoomChanged(float oldZoom, float newZoom) {
        float f = newZoom / oldZoom;
        scrollToPosition((int) (getScrollX() * f), (int) (getScrollY() * f));
        redrawView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AbstractViewController ctrl = controller();
        DocumentModel model = base.getDocumentModel();
        if (ctrl == null || model == null) {
            return;
        }
        ViewState vs = ViewState.get(ctrl);
        highlightPaint.setColor(AppSettings.current().getSelectTextColor());
        for (Page page : model.getPages()) {
            if (!vs.isPageVisible(page)) {
                continue;
            }
            RectF r = page.getBounds(vs.zoom);
            Bitmap b = ctrl.getPageBitmap(page.index.viewIndex);
            if (b != null) {
                canvas.drawBitmap(b, null, r, pagePaint);
            } else {
                canvas.drawRect(r, blankPaint);
            }
            float sx = r.width() / Math.max(1, page.info.width);
            float sy = r.height() / Math.max(1, page.info.height);
            for (PageText t : page.getSelectPageText()) {
                RectF c = t.getCodeRectF();
                if (c != null) {
                    canvas.drawRect(r.left + c.left * sx, r.top + c.top * sy, r.left + c.right * sx, r.top + c.bottom * sy, highlightPaint);
                }
            }
            if (DecodeServiceBase.isNeedHighlight) {
                for (RectF c : page.getSearchResults()) {
                    canvas.drawRect(r.left + c.left * sx, r.top + c.top * sy, r.left + c.right * sx, r.top + c.bottom * sy, highlightPaint);
                }
            }
        }
    }

    /**
     * Selects the characters on the line under the point and tells the viewer's select-state
     * listener; nothing happens unless the viewer asked for long-press selection.
     */
    private void selectLineAt(float x, float y) {
        IAppPDFActivity activity = base.getActivity();
        DecodeServiceBase ds = base.getDecodeService();
        if (!activity.isLongTouchSelectState || activity.onSelectStateListener == null || ds == null
                || !(ds.document instanceof MuPdfDocument)) {
            return;
        }
        float[] xy = activity.getInsertXY(x, y, false, 0);
        if (xy[0] == -1) {
            return;
        }
        LinkedList<PageText> all = activity.getPageAllText();
        PageText hit = null;
        for (PageText t : all) {
            RectF r = t.getCodeRectF();
            if (r.top <= xy[1] && xy[1] <= r.bottom
                    && (hit == null || Math.abs(r.centerX() - xy[0]) < Math.abs(hit.getCodeRectF().centerX() - xy[0]))) {
                hit = t;
            }
        }
        if (hit == null) {
            return;
        }
        RectF line = hit.getCodeRectF();
        LinkedList<PageText> selected = new LinkedList<PageText>();
        activity.selectText(0, line.top, IAppPDFActivity.actWidth, line.bottom, all, selected, line.top, line.bottom);
        if (selected.isEmpty()) {
            return;
        }
        SelectRectView selection = activity.getSelectView();
        selection.setFirstPageText(selected.getFirst());
        selection.setLastPageText(selected.getLast());
        selection.setSelectTextList(selected);
        activity.setSelectText(selected);
        activity.onSelectStateListener.onSelectState(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                longPressed = false;
                postDelayed(longPress, (long) (base.getActivity().getLongTouchTime() * 1000));
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    removeCallbacks(longPress);
                }
                break;
            default:
                removeCallbacks(longPress);
                break;
        }
        if (longPressed) {
            // the press made a selection: it neither scrolls nor taps
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                gestures.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        scaleGestures.onTouchEvent(event);
        if (!scaleGestures.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    private int maxScrollX() {
        return Math.max(0, (int) (getWidth() * base.getZoomModel().getZoom()) - getWidth());
    }

    private int maxScrollY() {
        AbstractViewController ctrl = controller();
        float h = ctrl == null ? 0 : ctrl.getContentHeight(base.getZoomModel().getZoom());
        return Math.max(0, (int) h - getHeight());
    }

    @Override
    public void scrollToPosition(int x, int y) {
        scrollTo(Math.max(0, Math.min(maxScrollX(), x)), Math.max(0, Math.min(maxScrollY(), y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (controller() != null) {
            controller().updateCurrentPage();
        }
    }

    @Override
    public void redrawView() {
        postInvalidate();
    }

    @Override
    public void startFling(float velocityX, float velocityY, Rect limits) {
        scroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY,
                0, maxScrollX(), 0, maxScrollY());
        postInvalidate();
    }

    @Override
    public void startPageScroll(int dx, int dy) {
        scrollToPosition(getScrollX() + dx, getScrollY() + dy);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollToPosition(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean isScrollFinished() {
        return scroller.isFinished();
    }

    @Override
    public void forceFinishScroll() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    @Override
    public void onDestroy() {
        forceFinishScroll();
        if (controller() != null) {
            controller().shutdown();
        }
    }
}
