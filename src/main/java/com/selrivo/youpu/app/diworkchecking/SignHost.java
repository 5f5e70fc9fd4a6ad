/*
 * Contract the sign fragments use to reach their activity: the nav bar, the statistic tab badge,
 * the quick-sign flag, and the ACTION_ ids that dispatchAction turns into pages.
 */
package com.selrivo.youpu.app.diworkchecking;

import com.galnovex.chaoke.base.esn.view.NavBar;

public interface SignHost {
    static final int ACTION_MONTHLY = 1;
    static final int ACTION_OUTSIDE_ATTENDANCE = 2;
    static final int ACTION_OUTSIDE_ATTENDANCE_DETAIL = 3;
    static final int ACTION_FILL_FIXED_SHIFT = 4;
    static final int ACTION_ATTENDANCE_RULE = 5;
    static final int ACTION_SCORE_MANAGEMENT = 6;
    static final int ACTION_WEBVIEW_ANALYSES = 7;

    NavBar getNavBar();

    void dispatchAction(Object target, int actionId);

    void setIndicatorVisible(boolean isShow);
    
    boolean isQuickSignRequested();
}
