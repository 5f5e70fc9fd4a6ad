/*
 * Marks the power-off as clean and stores the step counter. It saves the counter directly when
 * today's lookup is not Integer.MIN_VALUE, and otherwise writes today's entry from the pauseCount
 * value.
 */
package com.selrivo.youpu.pedometer.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selrivo.youpu.pedometer.SensorListener;
import com.selrivo.youpu.pedometer.database.StepDatabase;
import com.galnovex.chaoke.base.esn.util.DateUtil;

public class ShutdownRecevier extends SportReceiver {

    @Override
    protected void handleIntent(Context context, Intent intent) {
        context.startService(new Intent(context, SensorListener.class));
        //关机保存
        SharedPreferences prefs = context.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the flag is stored before the method goes on.
        prefs.edit().putBoolean("correctShutdown", true).commit();
        final StepDatabase db = StepDatabase.getInstance();
        if (db.getStepsByDate(DateUtil.getToday()) != Integer.MIN_VALUE) {
            db.saveCount(db.getCount());
        } else {
            int steps = db.getCount();
            // Example: counter 500 and pauseCount 300 give 200 missing, so today gets 300 and
            // pauseCount becomes 500; with no pauseCount, missing is 0.
            int missing_steps = steps - prefs.getInt("pauseCount", steps);
            db.saveStepsByDate(DateUtil.getToday(), steps - missing_steps);
            if (missing_steps > 0) {
                prefs.edit().putInt("pauseCount", steps).commit();
            }
        }
        db.close();
    }

    @Override
    protected void handleIntentSync(Context context, Intent intent) {

    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
