package com.selrivo.youpu.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Profiles from the app's start: a colleague's card, and the user's own profile shown and edited. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static void waitForText(final Activity activity, final int id, final String text) {
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        });
        assertEquals(text, ((TextView) activity.findViewById(id)).getText().toString());
    }

    @Test
    public void colleaguesCardShowsWhatTheServerHolds() {
        // A contact row, a reply's avatar, a tag list: each opens the card with the member's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("member_id", 2002);
        Activity activity = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();

        waitForText(activity, R.id.tv_name, "Wang Fang");
        waitForText(activity, R.id.tv_duty, "Harbor Light Trading Co. Sales lead");
    }

    @Test
    public void ownProfileIsShownAndAnEditIsStored() throws Exception {
        // The me tab's info row opens the profile editor (UserInfoModifyActivity.launchForResult).
        Activity activity = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoModifyActivity.class)).setup().get();
        waitForText(activity, R.id.tv_nick_name, "Li Ming");

        activity.findViewById(R.id.sex_rl).performClick();
        Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_female).performClick();

        waitForText(activity, R.id.tv_sex, activity.getString(R.string.female));
        // The server keeps it: a fresh screen shows it again.
        Activity again = Robolectric.buildActivity(UserInfoModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoModifyActivity.class)).setup().get();
        waitForText(again, R.id.tv_sex, "女");
    }

    @Test
    public void eachSettingsRowOpensAScreenThatStarts() throws Exception {
        // The me tab's settings row opens UserSettingActivity; each of its rows opens a screen.
        Activity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        int[] rows = {R.id.user_mamager_rl, R.id.user_new_message_remind, R.id.rl_call_identify, R.id.font_size_row,
                R.id.user_gesture_password, R.id.user_recommend, R.id.user_feed_back, R.id.about};
        for (int row : rows) {
            Thread.sleep(600); // the screen's listener ignores a second tap within 500 ms
            settings.findViewById(row).performClick();
            Intent next = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
            String name = settings.getResources().getResourceEntryName(row);
            org.junit.Assert.assertNotNull(name, next);
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            org.junit.Assert.assertFalse(name, opened.isFinishing());
        }
    }
}
