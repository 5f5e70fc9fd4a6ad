package com.selrivo.youpu.app.schedule2;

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

    @Test
    public void createdScheduleShowsInTheDayList() {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(R.id.iv_create).performClick();
        calendar.findViewById(R.id.iv_schedule).performClick();
        Intent create = shadowOf(calendar).getNextStartedActivity();
        while (create.getAction() != null) { // the permission requests the screen made first
            create = shadowOf(calendar).getNextStartedActivity();
        }
        final NewCreateScheduleActivity form = Robolectric.buildActivity(NewCreateScheduleActivity.class, create)
                .setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("Budget review");
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(calendar).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        final ListView day = (ListView) calendar.findViewById(R.id.schedule_swipeView);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows(day) == 1;
            }
        });
        assertEquals(1, rows(day));
        assertEquals("Budget review", ((com.galnovex.chaoke.base.esn.vo.NewScheduleData) day.getAdapter()
                .getItem(day.getHeaderViewsCount())).getTitle());
    }
}
