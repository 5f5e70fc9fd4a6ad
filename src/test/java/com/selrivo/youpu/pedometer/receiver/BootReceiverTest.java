package com.selrivo.youpu.pedometer.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.selrivo.youpu.pedometer.SensorListener;
import com.selrivo.youpu.pedometer.database.StepDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Before
    public void setUp() {
        // a fresh process: the steps database opened anew, the sensor not yet reported
        ReflectionHelpers.setStaticField(StepDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(SensorListener.class, "sensorTotal", -1);
    }

    /** Today's steps so far, saved when the step sensor's total was 905. */
    private static StepDatabase stepsSaved() {
        StepDatabase db = StepDatabase.getInstance();
        db.saveStepsByDate(DateUtil.getToday(), 980);
        db.setCount(905);
        return db;
    }

    @Test
    public void aShutdownAndTheBootAfterItKeepTheDaysSteps() {
        Context context = RuntimeEnvironment.getApplication();
        StepDatabase db = stepsSaved();
        // the step counter runs, and its sensor has counted 45 steps since that save
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(stepCounter);
        Robolectric.buildService(SensorListener.class, new Intent(context, SensorListener.class)).create().startCommand(0, 1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepCounter, new float[] {950}).build());

        new ShutdownRecevier().handleIntent(context, new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(1025, db.getStepsByDate(DateUtil.getToday()));

        new BootReceiver().handleIntent(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1025, db.getStepsByDate(DateUtil.getToday()));
        assertEquals(0, db.getCount());
    }

    @Test
    public void bootAfterUncleanShutdownKeepsTheDaysSteps() {
        Context context = RuntimeEnvironment.getApplication();
        StepDatabase db = stepsSaved();

        new BootReceiver().handleIntent(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(980, db.getStepsByDate(DateUtil.getToday()));
        assertEquals(0, db.getCount());
    }

    @Test
    public void shutdownStoresTodaysStepsOnceAndMarksCleanShutdown() {
        Context context = RuntimeEnvironment.getApplication();
        StepDatabase.getInstance().setCount(300);

        new ShutdownRecevier().handleIntent(context, new Intent(Intent.ACTION_SHUTDOWN));

        assertEquals(300, StepDatabase.getInstance().getStepsByDate(DateUtil.getToday()));
        assertEquals(true, context.getSharedPreferences("pedometer", Context.MODE_PRIVATE)
                .getBoolean("correctShutdown", false));
    }
}
