/*
 * Static helpers for popups: the screen size from the display metrics, a screen position for a
 * popup next to a parent view, an hh:mm:ss string from a count of seconds, and an anchor's offset
 * from a parent in window coordinates.
 */
package com.live;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class PopupUtils {

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    //计算Popup应该出现的位置
    public static int[] calculatePopupLocation(View parent, View popupView) {
        int[] result = new int[2];
        int[] position = new int[2];
        parent.getLocationOnScreen(position);
        int parentHeight = parent.getHeight();
        int screenHeight = getScreenHeight(parent.getContext());
        int screenWidth = getScreenWidth(parent.getContext());
        // Measuring with no constraints gives the popup's natural size before it is shown, and the
        // placement below depends on that size.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();
        // The popup goes above the parent when the space below it is smaller than the popup.
        // Example: screen height 1920, parent top 1700 and height 100 leave 120; a popup 300 high
        // goes to y = 1700 - 300 - 200 = 1200. In both cases x puts the popup against the right
        // edge of the screen.
        boolean isShowUp = (screenHeight - position[1] - parentHeight) < popupHeight;
        if (isShowUp) {
            result[0] = screenWidth - popupWidth;
            result[1] = position[1] - popupHeight - 200;
        } else {
            result[0] = screenWidth - popupWidth;
            result[1] = position[1] + parentHeight;
        }
        return result;
    }

    /**
     * 将秒数转换为时间格式
     *
     * @param seconds 秒数
     * @return 00:00:00格式的字符串
     */
    public static String formatDuration(long seconds) {
        long h = 0;
        long m = 0;
        long s = seconds;
        // For 3725 s, h = 1, m = 125 / 60 = 2 and s = 3725 % 60 = 5, giving 01:02:05. Below 60 s,
        // s keeps the input and m is 0. Hours above 99 print in full, so 360000 gives 100:00:00.
        h = seconds / 3600;
        m = (seconds - 3600 * h) / 60;
        if (seconds >= 60) {
            s = seconds % 60;
            m += (s / 60);
        }
        if (m >= 60) {
            m = m % 60;
            h += (m / 60);
        }
        String strHour;
        String strMinute;
        String strSecond;
        if (h < 10) {
            strHour = "0" + String.valueOf(h);
        } else {
            strHour = String.valueOf(h);
        }
        if (m < 10) {
            strMinute = "0" + String.valueOf(m);
        } else {
            strMinute = String.valueOf(m);
        }
        if (s < 10) {
            strSecond = "0" + String.valueOf(s);
        } else {
            strSecond = String.valueOf(s);
        }
        return strHour + ":" + strMinute + ":" + strSecond;
    }

    /** Where a popup below anchor starts, relative to parent: {x, y}. */
    public static int[] getAnchorOffset(View anchor, View parent) {
        int[] a = new int[2];
        int[] p = new int[2];
        anchor.getLocationInWindow(a);
        parent.getLocationInWindow(p);
        // Adds the anchor's height so that y is its bottom edge. An anchor at (50, 300), 40 high,
        // inside a parent at (0, 100), gives {50, 240}.
        return new int[] { a[0] - p[0], a[1] - p[1] + anchor.getHeight() };
    }
}
