package com.selrivo.youpu.app.schedule;

import android.view.View;

/**
 * Action to perform on the given view.
 */
public interface ViewAction {
    /**
     * Performs this action on the given view with its tag.
     */
    void handleAction(View view, Object tag);
}
