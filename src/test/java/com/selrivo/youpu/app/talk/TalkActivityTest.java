package com.selrivo.youpu.app.talk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Conference calls as the apps tab opens them: the account page shows the minutes left. */
@RunWith(RobolectricTestRunner.class)
public class TalkActivityTest {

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
    public void accountPageShowsTheMinutesLeft() {
        TalkActivity talk = Robolectric.buildActivity(TalkActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((TabHost) talk.findViewById(android.R.id.tabhost)).getCurrentView().findViewById(R.id.nav_right_bt)
                .performClick();
        Intent account = shadowOf(talk).getNextStartedActivity();
        TalkUserInfoActivity info = Robolectric.buildActivity(TalkUserInfoActivity.class, account).setup().get();
        final TextView rest = (TextView) info.findViewById(R.id.tv_rest_num);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return "120".equals(rest.getText().toString());
            }
        });
        assertEquals("120", rest.getText().toString());
    }
}
