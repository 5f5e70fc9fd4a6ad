package com.galnovex.chaoke.base.esn.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.R;
import com.galnovex.chaoke.base.esn.vo.Jmodel;

/**
 * Shows a failed server reply to the user the way its tip_level asks.
 */
public class HttpResultUtil {

    public static final int TIP_LEVEL_DIALOG = 1;
    public static final int TIP_LEVEL_TOAST = 2;
    public static final int TIP_LEVEL_FAIL = -1;

    /**
     * tip_level 2 toasts the error description, 1 shows it in a dialog (a toast when context is not
     * a screen that can show one), -1 toasts the general failure text; other levels show nothing.
     */
    public static void showErrorByTipLevel(Context context, Jmodel jmodel) {
        if (context == null || jmodel == null) {
            return;
        }
        switch (jmodel.getTip_level()) {
            case TIP_LEVEL_TOAST:
                ToastUtil.showToast(context, jmodel.getError_description());
                break;
            case TIP_LEVEL_DIALOG:
                if (context instanceof Activity && DialogUtil.canShow((Activity) context)) {
                    DialogUtil.showDialog(context, null, jmodel.getError_description(), null, true);
                } else {
                    ToastUtil.showToast(context, jmodel.getError_description());
                }
                break;
            case TIP_LEVEL_FAIL:
                ToastUtil.showToast(context, context.getString(R.string.tip_level_fail));
                break;
            default:
                break;
        }
    }

    /**
     * Toasts the error description of the reply, or the general failure text when it has none.
     */
    public static void showError(Context context, Jmodel jmodel) {
        if (context == null || jmodel == null) {
            return;
        }
        String msg = jmodel.getError_description();
        ToastUtil.showToast(context, TextUtils.isEmpty(msg) ? context.getString(R.string.tip_level_fail) : msg);
    }
}
