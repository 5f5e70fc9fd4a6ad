package com.ralnebex.redpacketsdk.presenter;

/**
 * A presenter that a screen attaches itself to as its view, and detaches from when it goes away.
 */
public interface IBasePresenter<V> {
    void attach(V view);

    void detach(boolean retainInstance);
}
