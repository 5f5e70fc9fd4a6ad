package com.galnovex.sns.im.ui.component.topbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One function of a SimpleTopbarActivity's top bar (left, middle or right): it builds its view,
 * handles its click and refreshes its state on reView.
 */
public abstract class BaseTopFunc {

    private Activity activity;

    public BaseTopFunc(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * For functions built without their activity; the top bar sets it before initFuncView.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public abstract int getFuncId();

    public abstract View initFuncView(LayoutInflater inflater);

    public void reView() {
    }

    public void onclick(View view) {
    }
}
