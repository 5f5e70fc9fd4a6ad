package com.almetix.iapppdf.ui.viewer.stubs;

import android.graphics.Rect;
import android.view.View;

import com.almetix.iapppdf.ui.viewer.IActivityController;
import com.almetix.iapppdf.ui.viewer.IView;

/**
 * The view before the document view exists: empty, every action does nothing.
 */
public class ViewStub implements IView {
    public static final ViewStub STUB = new ViewStub();

    private ViewStub() {
    }

    public View getView() {
        return null;
    }

    public IActivityController getBase() {
        return null;
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getScrollX() {
        return 0;
    }

    public int getScrollY() {
        return 0;
    }

    public void scrollToPosition(int x, int y) {
    }

    public void redrawView() {
    }

    public void startFling(float velocityX, float velocityY, Rect limits) {
    }

    public void startPageScroll(int dx, int dy) {
    }

    public boolean isScrollFinished() {
        return true;
    }

    public void forceFinishScroll() {
    }

    public void onDestroy() {
    }
}
