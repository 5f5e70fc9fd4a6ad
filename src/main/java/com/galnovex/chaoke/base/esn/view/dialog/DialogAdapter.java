package com.galnovex.chaoke.base.esn.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's bottom sheets and small dialogs: a subclass gives the content view, size,
 * gravity, theme and animation, and this builds and shows the Dialog once.
 */
public abstract class DialogAdapter {

    protected Context mContext;

    private Dialog mDialog;

    public DialogAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getContentView();

    /**
     * Width of the window in pixels, or a WindowManager.LayoutParams constant.
     */
    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getGravity();

    public abstract int getDialogTheme();

    public abstract int getWindowAnimations();

    /**
     * Builds the dialog on first use; later calls return the same one.
     */
    public Dialog createDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(mContext, getDialogTheme());
            mDialog.setContentView(getContentView());
            Window window = mDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = getWidth();
                params.height = getHeight();
                params.gravity = getGravity();
                window.setAttributes(params);
                window.setWindowAnimations(getWindowAnimations());
            }
        }
        return mDialog;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Shows the dialog, unless its screen is finishing.
     */
    public void showDialog() {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        createDialog().show();
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
