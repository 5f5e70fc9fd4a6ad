package com.selrivo.youpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.manager.UserInfoManager;
import com.selrivo.youpu.app.announce.AnnounceDetailActivity;
import com.selrivo.youpu.feed.FeedDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push notice while the screen is locked: ESNPushReceiver shows a notification; tapping it
 * opens NotifyActivity, which switches to the notice's company and opens its post or announcement.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void aNoticeOfTheOtherCompanyOpensItsPostThere() {
        Intent started = tapNotice("{\"data\":{\"type_detail\":\"speech_add\",\"qz_id\":1002,\"id\":4101,"
                + "\"title\":\"Northfield\",\"content\":\"New brand guidelines are in the shared folder.\"}}",
                "New brand guidelines are in the shared folder.");
        assertEquals(FeedDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4101, started.getIntExtra("feed_id", 0));
        assertEquals(1002, UserInfoManager.getInstance().getQzId());
        assertEquals(1002, session.server.getStore().session(UserInfoManager.getInstance().getAccessToken()).qzId);
    }

    @Test
    public void aNoticeOfANewAnnouncementOpensIt() {
        Intent started = tapNotice("{\"data\":{\"type_detail\":\"announce_add\",\"qz_id\":1001,\"id\":6502,"
                + "\"title\":\"Harbor Light\",\"content\":\"A new announcement\"}}", "A new announcement");
        assertEquals(AnnounceDetailActivity.class.getName(), started.getComponent().getClassName());
        final AnnounceDetailActivity announce = Robolectric.buildActivity(AnnounceDetailActivity.class, started).setup().get();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ((TextView) announce.findViewById(R.id.announce_name)).getText().length() > 0;
            }
        });
        assertEquals("New leave policy", ((TextView) announce.findViewById(R.id.announce_name)).getText().toString());
    }

    @Test
    public void aVoiceNoticeWithNoCallSavedLeavesNoBlankScreen() {
        NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class)
                .putExtra("data", "{\"data\":{\"type_detail\":\"talk_state\",\"qz_id\":1001}}")).setup().get();
        assertTrue("the notice left a blank screen", notify.isFinishing());
    }

    /** Shows the push notice as the push service delivers it, taps its notification; returns what the notice opens. */
    private Intent tapNotice(String data, String text) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        Intent push = new Intent("android.intent.action.PUSH_NOTICE");
        push.putExtra("data", data);
        // the push service's broadcast, delivered to the manifest's receiver
        new ESNPushReceiver().onReceive(app, push);
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(text, shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the tap: the last intent of the notification's task stack
        Intent[] tap = shadowOf(shown.get(0).contentIntent).getSavedIntents();
        Intent open = tap[tap.length - 1];
        assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());

        final NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
        final Intent[] started = new Intent[1];
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                started[0] = shadowOf(notify).getNextStartedActivity();
                // the setUp login's own start of the main screen may come in late: not the notice's
                return started[0] != null && !MainActivity.class.getName().equals(started[0].getComponent().getClassName());
            }
        });
        assertNotNull("the notice opened nothing", started[0]);
        return started[0];
    }
}
