package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of the red packet activities: reads the extras, shows the layout with its loading and error
 * overlay, then lets the subclass set up its views.
 */
public abstract class RPBaseActivity extends FragmentActivity {
    protected Context context;
    private LoadingFrame loadingFrame;

    protected abstract int getLayoutId();

    protected void readExtras(Bundle savedInstanceState) {
        readIntentParams(savedInstanceState);
    }

    protected void readIntentParams(Bundle savedInstanceState) {
    }

    protected View getTargetView() {
        return getContentView();
    }

    protected View getContentView() {
        return null;
    }

    protected abstract void initViews(Bundle savedInstanceState);

    /**
     * Swipe-back is not offered; subclasses answer false.
     */
    protected boolean isSwipeBackEnabled() {
        return shouldUseCustomTitle();
    }

    protected boolean shouldUseCustomTitle() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        readExtras(savedInstanceState);
        View content = LayoutInflater.from(this).inflate(getLayoutId(), null);
        loadingFrame = new LoadingFrame(this, content);
        setContentView(loadingFrame);
        initViews(savedInstanceState);
    }

    public void showLoading() {
        loadingFrame.showLoading();
    }

    public void hideLoading() {
        loadingFrame.hideLoading();
    }

    public void showErrorLayout(boolean show, String message, View.OnClickListener retryListener) {
        loadingFrame.showError(show, message, retryListener);
    }

    public void showErrorView(boolean show, String message, View.OnClickListener retryListener) {
        showErrorLayout(show, message, retryListener);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMsg(String message) {
        showToast(message);
    }

    /**
     * Runs before the screen is closed from its title bar: the keyboard goes away.
     */
    protected void beforeFinish() {
        hideSoftKeyboard();
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
