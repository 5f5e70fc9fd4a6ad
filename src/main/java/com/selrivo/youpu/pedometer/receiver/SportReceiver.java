/*
 * Base class for the pedometer receivers. It drops every broadcast while step counting is off.
 * Otherwise, as chosen by isAsync, it either runs handleIntent on a shared thread pool and keeps
 * the broadcast open until that finishes, or calls handleIntentSync on the main thread.
 */
package com.selrivo.youpu.pedometer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrivo.youpu.pedometer.SportManager;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;

/**
 * 计步相关广播的基类，计步关闭时忽略广播
 *
 */
public abstract class SportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (final Context context, final Intent intent) {
        // 计步是否打开
        if(!SportManager.getInstance().isOpenSport()){
            return;
        }

        if (isAsync()) {
            final BroadcastReceiver.PendingResult result = goAsync();
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    handleIntent(context, intent);
                    // Ends the broadcast kept alive by goAsync(); this is reached only when
                    // handleIntent returns without throwing.
                    result.finish();
                }
            });
        } else {
            handleIntentSync(context, intent);
        }
    }

    protected abstract void handleIntent (Context context, Intent intent);

    protected abstract boolean isAsync ();

    protected abstract void handleIntentSync (Context context, Intent intent);

}
