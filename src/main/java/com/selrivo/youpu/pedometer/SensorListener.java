package com.selrivo.youpu.pedometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.selrivo.youpu.pedometer.database.StepDatabase;

/**
 * Counts steps from the step counter sensor. The sensor reports a total since boot; steps since
 * the last save are added to today's row by updateSteps.
 */
public class SensorListener extends Service implements SensorEventListener {

    private static volatile int sensorTotal = -1;
    private static volatile boolean sensorsEnabled = true;

    public static void enableSensors(boolean enable) {
        sensorsEnabled = enable;
    }

    /** The step sensor's total since boot, -1 before it has reported. */
    public static int getSensorTotal() {
        return sensorTotal;
    }

    /** Steps counted since the last save. */
    public static int getCurrentSteps() {
        if (sensorTotal < 0) {
            return 0;
        }
        return Math.max(0, sensorTotal - StepDatabase.getInstance().getCount());
    }

    /** Adds the steps since the last save to today's row and remembers the sensor total. */
    public static synchronized void updateSteps() {
        if (sensorTotal < 0) {
            return;
        }
        StepDatabase db = StepDatabase.getInstance();
        int current = getCurrentSteps();
        long today = DateUtil.getToday();
        int stored = db.getStepsByDate(today);
        db.saveStepsByDate(today, (stored == Integer.MIN_VALUE ? 0 : stored) + current);
        db.setCount(sensorTotal);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int total = (int) event.values[0];
        if (sensorTotal < 0 && StepDatabase.getInstance().getCount() > total) {
            // the device rebooted since the last save: its total starts again from 0
            StepDatabase.getInstance().setCount(0);
        }
        sensorTotal = total;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "pause".equals(intent.getStringExtra("action"))) {
            updateSteps();
            unregister();
        } else if (sensorsEnabled) {
            register();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (sensorsEnabled) {
            register();
        }
        return new Binder();
    }

    @Override
    public void onDestroy() {
        updateSteps();
        unregister();
        super.onDestroy();
    }

    private void register() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor != null) {
            sm.unregisterListener(this);
            sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void unregister() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sm.unregisterListener(this);
        }
    }
}
