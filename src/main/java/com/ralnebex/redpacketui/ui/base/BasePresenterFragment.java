package com.ralnebex.redpacketui.ui.base;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * A page fragment whose presenter is used through casts to its contract.
 */
public abstract class BasePresenterFragment extends BaseFragment2<IBasePresenter> {
}
