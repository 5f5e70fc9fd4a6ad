package com.ralnebex.redpacketsdk.presenter;

/**
 * Base of the request models: holds the listener that results go to, and drops results once it
 * is detached. The listener is known as view and as listener; attachView, setCallback and
 * setListener set it, detachView and release drop it.
 */
public abstract class BasePresenter2<V> {
    protected V view;
    protected V listener;

    public void attachView(V view) {
        this.view = view;
        this.listener = view;
    }

    public void setCallback(V view) {
        attachView(view);
    }

    public void setListener(V view) {
        attachView(view);
    }

    public void detachView() {
        view = null;
        listener = null;
    }

    public void release() {
        detachView();
    }

    public boolean isViewDetached() {
        return view == null;
    }

    public boolean isDetached() {
        return view == null;
    }
}
