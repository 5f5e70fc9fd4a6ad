package com.selrivo.youpu.app.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The calendar schedule app: create a schedule from the calendar, see it in the day list, open its detail. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The screen's next start of the given screen, past others (the main screen behind it). */
    private static ShadowActivity.IntentForResult next(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null
                || !screen.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(from).getNextStartedActivityForResult();
        }
        return started;
    }

    @Test
    public void createdScheduleIsListedForTheDayAndOpens() throws InterruptedException {
        ScheduleActivity calendar = Robolectric.buildActivity(ScheduleActivity.class, new Intent()).setup().get();
        final long until = System.currentTimeMillis() + 1500; // the empty day's first load comes back
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        calendar.findViewById(R.id.nav_right_bt2).performClick();
        ShadowActivity.IntentForResult create = next(calendar, CreateScheduleActivity.class);
        final CreateScheduleActivity form = Robolectric.buildActivity(CreateScheduleActivity.class, create.intent)
                .setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("Budget review");
        Thread.sleep(900); // the form's clicks are throttled
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(calendar).receiveResult(create.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());

        final ListView day = (ListView) calendar.findViewById(R.id.swipeView);
        AppSession.waitFor(new AppSession.Condition() { // the create job's posting and posted events both reload it
            long since;

            @Override
            public boolean done() {
                if (rows(day) != 1) {
                    since = 0;
                } else if (since == 0) {
                    since = System.currentTimeMillis();
                }
                return since > 0 && System.currentTimeMillis() - since > 1500;
            }
        });
        assertEquals(1, rows(day));
        day.performItemClick(null, day.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult open = next(calendar, ScheduleDetailActivity.class);
        ScheduleDetailActivity detail = Robolectric.buildActivity(ScheduleDetailActivity.class, open.intent)
                .setup().get();
        final android.widget.TextView title = (android.widget.TextView) detail.findViewById(R.id.schedule_title);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return title.getText().length() > 0;
            }
        });
        assertEquals("Budget review", title.getText().toString());
    }
}
