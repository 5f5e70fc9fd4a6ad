package com.selrivo.youpu.app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The schedule app as the apps tab opens it: create a schedule from the calendar, see it in the day list. */
@RunWith(RobolectricTestRunner.class)
public class NewScheduleActivityTest {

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

    /** The screen's next start of the given screen, past others (permission requests, the main screen behind it). */
    private static ShadowActivity.IntentForResult next(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        while (started.intent.getComponent() == null
                || !screen.getName().equals(started.intent.getComponent().getClassName())) {
            started = shadowOf(from).getNextStartedActivityForResult();
        }
        return started;
    }

    /** Creates a schedule from the calendar's create panel and hands the result back; returns the calendar. */
    private static NewScheduleActivity createSchedule(String title) throws InterruptedException {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(R.id.iv_create).performClick();
        Thread.sleep(600); // the screen's clicks are throttled (AntiFastClickListener)
        calendar.findViewById(R.id.iv_schedule).performClick();
        ShadowActivity.IntentForResult started = next(calendar, NewCreateScheduleActivity.class);
        Intent create = new Intent(started.intent);
        final NewCreateScheduleActivity form = Robolectric.buildActivity(NewCreateScheduleActivity.class, create)
                .setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        calendar.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        return calendar;
    }

    private static ListView dayList(NewScheduleActivity calendar, final int count) {
        final ListView day = (ListView) calendar.findViewById(R.id.schedule_swipeView);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(day) == count;
            }
        });
        assertEquals(count, rows(day));
        return day;
    }

    @Test
    public void createdScheduleShowsInTheDayList() throws InterruptedException {
        ListView day = dayList(createSchedule("Harbour crane inspection"), 1);
        NewScheduleData item = (NewScheduleData) day.getAdapter().getItem(day.getHeaderViewsCount());
        assertEquals("Harbour crane inspection", item.getTitle());
        // The row's time cells show the clock times (the form starts on the listed day).
        View row = day.getAdapter().getView(day.getHeaderViewsCount(), null, day);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        assertEquals(clock.format(new Date(Long.parseLong(item.getStart_time()) * 1000L)),
                ((TextView) row.findViewById(R.id.start_time)).getText().toString());
        String end = ((TextView) row.findViewById(R.id.end_time)).getText().toString();
        assertTrue(end, end.endsWith(clock.format(new Date(Long.parseLong(item.getEnd_time()) * 1000L))));
    }

    @Test
    public void initiatorDeletesTheScheduleFromItsDetail() throws InterruptedException {
        NewScheduleActivity calendar = createSchedule("Budget review");
        ListView day = dayList(calendar, 1);
        day.performItemClick(null, day.getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult open = next(calendar, NewScheduleDetailActivity.class);
        final NewScheduleDetailActivity detail = Robolectric.buildActivity(NewScheduleDetailActivity.class, open.intent)
                .setup().get();
        final long until = System.currentTimeMillis() + 1500; // the detail loads
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return System.currentTimeMillis() > until;
            }
        });
        detail.findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.c1b_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return detail.isFinishing();
            }
        });
        assertEquals(true, detail.isFinishing());
        calendar.onActivityResult(open.requestCode, Activity.RESULT_OK, null);
        dayList(calendar, 0);
    }
}
