package com.galnovex.sns.im.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galnovex.sns.im.ImSessionTest;
import com.galnovex.sns.im.R;
import com.galnovex.sns.im.core.YYIMSettings;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.cache2.ImIntegrationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Silence mode: kept by the server, read at IM sign-in, left on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class SilenceModeActivityTest extends ImSessionTest {

    @Test
    public void silenceModeSetOnTheServerIsLoadedAndLeftThere() {
        // turned on from another device of the user
        synchronized (session.server.getStore()) {
            session.server.getStore().silenced.add(2001);
        }
        ImIntegrationManager.getInstance().loginIm();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return YYIMSettings.getInstance().isSilenceMode();
            }
        });
        assertTrue(YYIMSettings.getInstance().isSilenceMode());

        final SilenceModeActivity activity = Robolectric.buildActivity(SilenceModeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SilenceModeActivity.class)).setup().get();
        activity.findViewById(R.id.exit_silence_mode_btn).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        assertFalse(YYIMSettings.getInstance().isSilenceMode());
        synchronized (session.server.getStore()) {
            assertFalse(session.server.getStore().silenced.contains(2001));
        }
    }
}
