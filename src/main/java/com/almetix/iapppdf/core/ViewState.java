package com.almetix.iapppdf.core;

import android.graphics.RectF;

/**
 * A snapshot of the view for drawing and hit-testing: zoom and the visible rectangle in the
 * zoomed document.
 */
public class ViewState {
    public final float zoom;
    public final RectF viewRect;

    private ViewState(float zoom, RectF viewRect) {
        this.zoom = zoom;
        this.viewRect = viewRect;
    }

    public static ViewState get(AbstractViewController controller) {
        if (controller == null) {
            return new ViewState(1.0f, new RectF());
        }
        float zoom = controller.getBase().getZoomModel().getZoom();
        int sx = controller.getScrollX(), sy = controller.getScrollY();
        return new ViewState(zoom, new RectF(sx, sy, sx + controller.getWidth(), sy + controller.getHeight()));
    }

    /** The page's bounds on screen (view coordinates) in this state. */
    public RectF getBounds(Page page) {
        RectF r = page.getBounds(zoom);
        r.offset(-viewRect.left, -viewRect.top);
        return r;
    }

    public boolean isPageVisible(Page page) {
        return RectF.intersects(page.getBounds(zoom), viewRect);
    }
}
