package com.selrivo.youpu.pedometer.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.galnovex.chaoke.base.esn.util.DateUtil;
import com.selrivo.youpu.pedometer.database.StepDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootAfterUncleanShutdownKeepsLastCountAsTodaysSteps() {
        Context context = RuntimeEnvironment.getApplication();
        StepDatabase.getInstance().setCount(500);

        new BootReceiver().handleIntent(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

        StepDatabase db = StepDatabase.getInstance();
        assertEquals(500, db.getStepsByDate(DateUtil.getToday()));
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
