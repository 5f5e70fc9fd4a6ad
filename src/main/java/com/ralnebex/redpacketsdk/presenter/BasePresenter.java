package com.ralnebex.redpacketsdk.presenter;

/**
 * Holds the attached view; subclasses release their models in detach.
 */
public abstract class BasePresenter<V> implements IBasePresenter<V> {
    protected V mView;

    @Override
    public void attach(V view) {
        mView = view;
    }

    @Override
    public void detach(boolean retainInstance) {
        mView = null;
    }
}
