package com.ralnebex.redpacketui.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Base of the red packet page fragments: creates the presenter (from getPresenter, which defaults
 * to createPresenter), attaches itself as its view, shows the layout with a loading and error
 * overlay, then lets the subclass set up its views (initViews or onViewCreated3).
 */
public abstract class BaseFragment2<P extends IBasePresenter> extends Fragment implements RPFragmentHelper {
    protected Context context;
    protected P presenter;
    protected float density;
    protected int screenWidth;
    private LoadingFrame loadingFrame;

    protected int getLayoutId() {
        return getLayoutRes();
    }

    protected int getLayoutRes() {
        return 0;
    }

    public IBasePresenter createPresenter() {
        return null;
    }

    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    protected View findTargetLayout(View contentView) {
        return findContentView(contentView);
    }

    protected View findContentView(View contentView) {
        return getTargetView(contentView);
    }

    protected View getTargetView(View contentView) {
        return null;
    }

    protected View findTargetView(View contentView) {
        return findTargetLayout(contentView);
    }

    protected void initViews(View contentView, Bundle savedInstanceState) {
    }

    protected void onViewCreated3(View contentView, Bundle savedInstanceState) {
    }

    protected void initView(View contentView, Bundle savedInstanceState) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(getLayoutId(), container, false);
        loadingFrame = new LoadingFrame(inflater.getContext(), content);
        return loadingFrame;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = (P) getPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
        findTargetView(view);
        initViews(view, savedInstanceState);
        initView(view, savedInstanceState);
        onViewCreated3(view, savedInstanceState);
    }

    public void detachPresenter() {
        if (presenter != null) {
            presenter.detach(true);
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        detachPresenter();
        super.onDestroyView();
    }

    public void showLoading() {
        if (loadingFrame != null) {
            loadingFrame.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingFrame != null) {
            loadingFrame.hideLoading();
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void showErrorView(boolean show, String message, View.OnClickListener retryListener) {
        if (loadingFrame != null) {
            loadingFrame.showError(show, message, retryListener);
        }
    }

    public void showRetryButton(boolean show, String message, View.OnClickListener retryListener) {
        showErrorView(show, message, retryListener);
    }

    /**
     * Sets the title of the host screen (bank card or change screen).
     */
    public void applyTitle(String title) {
        if (getActivity() instanceof com.ralnebex.redpacketui.ui.activity.RPBankCardActivity) {
            ((com.ralnebex.redpacketui.ui.activity.RPBankCardActivity) getActivity()).applyTitle(title);
        } else if (getActivity() instanceof com.ralnebex.redpacketui.ui.activity.RPChangeActivity) {
            ((com.ralnebex.redpacketui.ui.activity.RPChangeActivity) getActivity()).applyTitle(title);
        }
    }

    public void showToast(String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastMsg(String message) {
        showToast(message);
    }
}
