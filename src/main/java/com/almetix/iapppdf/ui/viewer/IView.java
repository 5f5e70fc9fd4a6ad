package com.almetix.iapppdf.ui.viewer;

import android.graphics.Rect;
import android.view.View;

/**
 * The document view as the viewer drives it.
 */
public interface IView {
    View getView();

    IActivityController getBase();

    int getWidth();

    int getHeight();

    int getScrollX();

    int getScrollY();

    void scrollToPosition(int x, int y);

    void redrawView();

    void startFling(float velocityX, float velocityY, Rect limits);

    /** Scrolls by dx, dy pixels. */
    void startPageScroll(int dx, int dy);

    boolean isScrollFinished();

    void forceFinishScroll();

    void onDestroy();
}
