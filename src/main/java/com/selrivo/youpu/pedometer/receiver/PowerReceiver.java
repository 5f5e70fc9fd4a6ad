/*
 * Sends a pause request to the sensor service when the charger state changes. Plugging in sends it
 * unless a pause count is already stored, and unplugging sends it only when one is stored.
 */
package com.selrivo.youpu.pedometer.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selrivo.youpu.pedometer.SensorListener;

public class PowerReceiver extends SportReceiver {

    @Override
    protected void handleIntent(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("pedometer", Context.MODE_MULTI_PROCESS);

        // Both branches send the same "pause" extra; only whether pauseCount is present tells them
        // apart.
        if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) && !prefs.contains("pauseCount")) {
            context.startService(new Intent(context, SensorListener.class).putExtra("action", "pause"));
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()) && prefs.contains("pauseCount")) {
            context.startService(new Intent(context, SensorListener.class).putExtra("action", "pause"));
        }

    }

    @Override
    protected void handleIntentSync(Context context, Intent intent) {

    }

    @Override
    protected boolean isAsync() {
        return true;
    }
}
