package com.almetix.iapppdf.emdev.ui.uimanager;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window-level UI state of the viewer: keeps the screen on while a document is shown.
 */
public interface IUIManager {
    IUIManager instance = new IUIManager() {
        @Override
        public void onResume(Activity activity) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPause(Activity activity) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public boolean isTitleVisible(Activity activity) {
            return activity.getActionBar() != null && activity.getActionBar().isShowing();
        }
    };

    void onResume(Activity activity);

    void onPause(Activity activity);

    boolean isTitleVisible(Activity activity);
}
