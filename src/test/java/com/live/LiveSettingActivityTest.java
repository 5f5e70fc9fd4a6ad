package com.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selrivo.youpu.AppSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Live video: the settings screen that the web bridge (LiveSettingHandler) opens starts the live
 * screen with the push address; starting the video connects the stream (recorder stand-in) and the
 * live time runs.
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
        ToggleButton video = (ToggleButton) live.findViewById(R.id.video);
        assertEquals("开始直播", video.getText().toString());
        video.setChecked(true);
        assertEquals("结束直播", video.getText().toString());
        final TextView status = (TextView) live.findViewById(R.id.service);
        assertEquals(live.getString(R.string.service_already_connected), status.getText().toString());
        // The live time counts once a second while the stream is connected.
        AppSession.waitFor(() -> status.getText().toString().startsWith("直播中"));
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("直播中"));
    }

    @Test
    public void liveScreenLeftAndReturnedToGoesOnLive() {
        Intent started = new LiveActivity.LaunchBuilder().setPushUrl("rtmp://127.0.0.1/live/room3").toIntent(RuntimeEnvironment.getApplication());
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, started).setup();
        LiveActivity live = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) live.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // Leaving the screen takes its preview surface away; coming back makes a new one.
        controller.pause().stop();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        controller.restart().start().resume();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        ((ToggleButton) live.findViewById(R.id.video)).setChecked(true);
        assertEquals(live.getString(R.string.service_already_connected), ((TextView) live.findViewById(R.id.service)).getText().toString());
    }

    @Test
    public void qualityAndDirectionPickedOnTheSettingsReachTheLiveScreen() {
        LiveSettingActivity settings = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        TextView bitrate = (TextView) settings.findViewById(AppRes.IdRes2.bitrate);
        assertEquals("1800", bitrate.getText().toString()); // 高清 until another is picked
        settings.findViewById(AppRes.IdRes2.chaoqing).performClick();
        settings.findViewById(AppRes.IdRes2.vertical).performClick();
        assertEquals("2000", bitrate.getText().toString());
        assertEquals(66, ((ProgressBar) settings.findViewById(AppRes.IdRes2.rate)).getProgress()); // 2000 of 3000 on the bar
        String shown = AppSession.texts(settings.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[超清]") && shown.contains("[竖屏]") && shown.contains("[2000]"));

        ((EditText) settings.findViewById(AppRes.IdRes2.url)).setText("rtmp://127.0.0.1/live/room2");
        settings.findViewById(AppRes.IdRes2.start_live).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(4, started.getIntExtra("videoResolution", 0));
        assertTrue(started.getBooleanExtra("screenOrientation", false));
    }

    @Test
    public void addressThatIsNotRtmpIsRefused() {
        LiveSettingActivity settings = Robolectric.buildActivity(LiveSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(AppRes.IdRes2.url)).setText("http://127.0.0.1/live/room1");
        settings.findViewById(AppRes.IdRes2.start_live).performClick();

        assertEquals(settings.getString(AppRes.StringRes.please_check_url), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
