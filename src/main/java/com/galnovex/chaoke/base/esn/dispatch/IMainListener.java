/*
 * Callbacks for MAIN and MAIN_SPORT, which DispatchManager runs without expecting an Intent back.
 */
package com.galnovex.chaoke.base.esn.dispatch;

import android.content.Context;

public interface IMainListener {
    /**
     * 运行任务
     */
    public void runTask(Context context);

    public void runSportTask(Context context);
}
