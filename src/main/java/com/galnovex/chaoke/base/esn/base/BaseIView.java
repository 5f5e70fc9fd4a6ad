package com.galnovex.chaoke.base.esn.base;

/**
 * View side of a view/presenter contract, bound to its presenter type.
 */
public interface BaseIView<P extends BaseIPresenter> {
}
