package com.ralnebex.redpacketui.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.ralnebex.redpacketsdk.presenter.IBasePresenter;

/**
 * Base of the red packet dialogs: same presenter and overlay handling as BaseFragment2, with the
 * setup hook called initViews or initView.
 */
public abstract class BaseDialogFragment<P extends IBasePresenter> extends DialogFragment implements RPFragmentHelper {
    protected Context context;
    protected P presenter;
    protected float density;
    protected int screenWidth;
    private LoadingFrame loadingFrame;

    protected abstract int getLayoutId();

    public IBasePresenter createPresenter() {
        return null;
    }

    public IBasePresenter getPresenter() {
        return createPresenter();
    }

    protected View findTargetLayout(View contentView) {
        return null;
    }

    protected View getTargetView(View contentView) {
        return findTargetLayout(contentView);
    }

    protected View createContentView(View contentView) {
        return getTargetView(contentView);
    }

    protected void initViews(View contentView, Bundle savedInstanceState) {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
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
        createContentView(view);
        initViews(view, savedInstanceState);
        initView(view, savedInstanceState);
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

    public void showErrorView(boolean show, String message, View.OnClickListener retryListener) {
        if (loadingFrame != null) {
            loadingFrame.showError(show, message, retryListener);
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
