package com.ralnebex.redpacketui.ui.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnebex.redpacketui.R;

/**
 * Wraps a screen's content with the loading spinner and the error text (tap to retry) that the
 * red packet screens show over it.
 */
class LoadingFrame extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView errorView;

    LoadingFrame(Context context, View content) {
        super(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showLoading() {
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * An empty message shows the default network error text.
     */
    void showError(boolean show, String message, View.OnClickListener retryListener) {
        progressBar.setVisibility(View.GONE);
        if (!show) {
            errorView.setVisibility(View.GONE);
            return;
        }
        errorView.setText(message == null || message.length() == 0
                ? getContext().getString(R.string.msg_error_page_hint) : message);
        errorView.setBackgroundColor(0xFFFFFFFF);
        errorView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                if (retryListener != null) {
                    retryListener.onClick(v);
                }
            }
        });
    }
}
