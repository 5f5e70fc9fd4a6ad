package com.almetix.iapppdf.emdev.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Activity that owns a controller (created once by createController) and hands its lifecycle on
 * to the *Impl methods. context holds the latest created activity for views without one.
 */
public abstract class AbstractActionActivity<A extends AbstractActionActivity<A, C>, C> extends Activity {
    public static Context context;
    private C controller;
    protected final boolean shouldBeTaskRoot;
    protected final int[] eventIds;

    /**
     * shouldBeTaskRoot: the activity expects to start its task; eventIds are the action ids it
     * handles.
     */
    protected AbstractActionActivity(boolean shouldBeTaskRoot, int... eventIds) {
        this.shouldBeTaskRoot = shouldBeTaskRoot;
        this.eventIds = eventIds;
    }

    protected abstract C createController();

    public C getController() {
        if (controller == null) {
            controller = createController();
        }
        return controller;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getController();
        onCreateImpl(savedInstanceState);
    }

    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    protected final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onPostCreateImpl(savedInstanceState);
    }

    protected void onPostCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    protected final void onStart() {
        super.onStart();
        onStartImpl();
    }

    protected void onStartImpl() {
    }

    @Override
    protected final void onResume() {
        super.onResume();
        onResumeImpl();
    }

    protected void onResumeImpl() {
    }

    @Override
    protected final void onPause() {
        super.onPause();
        onPauseImpl(isFinishing());
    }

    protected void onPauseImpl(boolean finalOnPause) {
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        onDestroyImpl(isFinishing());
    }

    protected void onDestroyImpl(boolean finalOnDestroy) {
    }
}
