/*
 * Holds its view through a WeakReference, so the presenter does not keep the view alive. Callers
 * check isViewAttached before using getView. getContext returns the view when it is a live
 * BaseActivity and falls back to the application instance otherwise.
 */
package com.galnovex.chaoke.base.esn.base;

import android.content.Context;

import com.galnovex.chaoke.base.esn.BaseActivity;
import com.galnovex.chaoke.base.esn.ESNBaseApplication;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends BaseIView> implements BaseIPresenter {
    private Reference<T> implView;
    
    protected BasePresenter(T view) {
        super();
        implView = new WeakReference<T>(view);
    }
    
    protected boolean isViewAttached() {
        return implView != null && implView.get() != null;
    }
    
    protected T getView() {
        // After deAttach sets implView to null, this call throws, so check isViewAttached first.
        return implView.get();
    }
    
    public Context getContext() {
        if (isViewAttached()) {
            if (getView() instanceof BaseActivity) {
                return (BaseActivity) getView();
            }
        }
        return ESNBaseApplication.getInstance();
    }
    
    public void deAttach() {
        if (isViewAttached()) {
            // Clears the reference only while the view is alive. If the view was already
            // collected, isViewAttached is false anyway.
            implView = null;
        }
    }
}
