package com.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Live video: the settings screen that the web bridge (LiveSettingHandler) opens starts the live
 * screen with the push address, which then runs over the recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSettingActivityTest {

    @Test
    public void rtmpAddressStartsTheLiveScreen() {
        LiveSettingActivity settings = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(AppRes.IdRes2.url)).setText("rtmp://127.0.0.1/live/room1");
        settings.findViewById(AppRes.IdRes2.start_live).performClick();

        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("rtmp://127.0.0.1/live/room1", started.getStringExtra("pushurl"));
        assertTrue(settings.isFinishing());

        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, started).setup().get();
        assertFalse(live.isFinishing());
    }
}
