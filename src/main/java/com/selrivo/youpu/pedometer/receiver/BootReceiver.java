/*
 * At boot, saves the stored counter as a day's steps when the last power-off skipped the shutdown
 * handler, then clears the database, zeroes the counter, removes the flag and restarts the sensor
 * service, all off the main thread.
 */
package com.selrivo.youpu.pedometer.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selrivo.youpu.pedometer.SensorListener;
import com.selrivo.youpu.pedometer.database.StepDatabase;

public class BootReceiver extends SportReceiver {

    @Override
    protected void handleIntent(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("pedometer", Context.MODE_PRIVATE);
        final StepDatabase db = StepDatabase.getInstance();
        // The shutdown receiver sets this flag, and a missing flag reads as false.
        if (!prefs.getBoolean("correctShutdown", false)) {
            //添加关机数据
            db.saveCount(db.getCount());
        }
        db.clear();
        db.setCount(0);
        db.close();
        prefs.edit().remove("correctShutdown").apply();
        context.startService(new Intent(context, SensorListener.class));
    }

    @Override
    protected void handleIntentSync(Context context, Intent intent) {

    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
