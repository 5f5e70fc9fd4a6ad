package com.galnovex.chaoke.base.esn.base;

/**
 * Presenter side of a view/presenter contract.
 */
public interface BaseIPresenter {
}
