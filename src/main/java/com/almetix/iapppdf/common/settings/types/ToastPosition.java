package com.almetix.iapppdf.common.settings.types;

import android.view.Gravity;

/**
 * Where page-number and zoom toasts appear (position is a Gravity), or Invisible for none.
 */
public enum ToastPosition {
    Invisible(0), LeftTop(Gravity.LEFT | Gravity.TOP), RightTop(Gravity.RIGHT | Gravity.TOP),
    LeftBottom(Gravity.LEFT | Gravity.BOTTOM), Bottom(Gravity.CENTER | Gravity.BOTTOM),
    RightBottom(Gravity.RIGHT | Gravity.BOTTOM);

    public final int position;

    ToastPosition(int position) {
        this.position = position;
    }
}
