package com.selrivo.youpu.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.MainActivity;
import com.selrivo.youpu.pedometer.database.StepDatabase;
import com.selrivo.youpu.pedometer.receiver.PowerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The step counter service: steps from the step sensor, kept as today's count when it pauses. */
@RunWith(RobolectricTestRunner.class)
public class SensorListenerTest {

    @Test
    public void stepsFromTheStepSensorAreStoredAsTodaysCountOnPause() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
        StepDatabase db = StepDatabase.getInstance();
        db.setCount(4000); // the sensor's total at the last save
        int before = Math.max(0, db.getStepsByDate(DateUtil.getToday()));

        // Started as the app's sport setting and boot receiver start it.
        SensorListener service = Robolectric.buildService(SensorListener.class, new Intent(app, SensorListener.class))
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(sensors).hasListener(service));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] {4250}).build());
        assertEquals(250, SensorListener.getCurrentSteps());

        // Power connected: the power receiver pauses counting, which saves the steps. (Registered by
        // hand: this host does not register the manifest's receivers.)
        app.registerReceiver(new PowerReceiver(), new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppSession.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent pause = shadowOf(app).getNextStartedService();
        service.onStartCommand(pause, 0, 2); // the running service gets it

        assertEquals(before + 250, db.getStepsByDate(DateUtil.getToday()));
        assertEquals(4250, db.getCount());
        assertEquals(0, SensorListener.getCurrentSteps());
        assertFalse(shadowOf(sensors).hasListener(service));
    }

    /** Northfield has the step counter on: the main screen's start there starts it and uploads the last days' steps. */
    @Test
    public void theMainScreensStartInACompanyWithStepsOnStartsTheCounterAndUploadsTheLastDays() {
        AppSession session = new AppSession();
        try {
            session.server.getStore().accounts.get(1).defaultQzId = 1002; // Li Ming signs in to Northfield
            session.login("13800000001", "secret01");
            // a fresh process: the steps database opened anew, the sensor not yet reported, no setting asked
            ReflectionHelpers.setStaticField(StepDatabase.class, "instance", null);
            ReflectionHelpers.setStaticField(SensorListener.class, "sensorTotal", -1);
            ReflectionHelpers.setStaticField(SportManager.class, "instance", null);
            long day = 24L * 60 * 60 * 1000;
            StepDatabase.getInstance().saveStepsByDate(DateUtil.getToday() - 2 * day, 8000);
            StepDatabase.getInstance().saveStepsByDate(DateUtil.getToday() - day, 6500);
            StepDatabase.getInstance().saveStepsByDate(DateUtil.getToday(), 1200);

            Robolectric.buildActivity(MainActivity.class).setup();
            Map<Integer, Map<Long, Integer>> uploaded = session.server.getStore().steps;
            AppSession.waitFor(() -> uploaded.containsKey(2101));
            assertEquals("{" + (DateUtil.getToday() - 2 * day) / 1000 + "=8000, " + (DateUtil.getToday() - day) / 1000 + "=6500, "
                    + DateUtil.getToday() / 1000 + "=1200}", String.valueOf(uploaded.get(2101)));
            boolean started = false;
            for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                started |= service.getComponent() != null && SensorListener.class.getName().equals(service.getComponent().getClassName());
            }
            assertTrue(started);
        } finally {
            session.stop();
        }
    }
}
