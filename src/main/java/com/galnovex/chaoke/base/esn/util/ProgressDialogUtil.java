package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog for a piece of work: showLoading, then stopLoading when it ends.
 */
public class ProgressDialogUtil {

    private final Context mContext;
    private ProgressDialog mDialog;

    public ProgressDialogUtil(Context context) {
        mContext = context;
    }

    public void showLoading(String message) {
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setMessage(message);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void stopLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
