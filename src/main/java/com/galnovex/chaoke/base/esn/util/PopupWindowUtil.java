package com.galnovex.chaoke.base.esn.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow placement.
 */
public class PopupWindowUtil {

    /**
     * Shows popup right under anchor. From Android 7 a full-height popup would cover the anchor,
     * so it is then placed by the anchor's position on screen.
     */
    public static void showBelow(View anchor, PopupWindow popup) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, visible.bottom);
        } else {
            popup.showAsDropDown(anchor);
        }
    }
}
