package com.pelmetia.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a line of text, not cancelable by touching outside.
 */
public class LoadingDialog extends Dialog {
    private final TextView textView;

    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        root.addView(textView);
        setContentView(root);
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }

    public void setMessage(String message) {
        textView.setText(message);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }

    public void showLoading() {
        if (!isShowing()) show();
    }

    public void dismissLoading() {
        if (isShowing()) dismiss();
    }

    public boolean isLoadingShowing() {
        return isShowing();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }
}
