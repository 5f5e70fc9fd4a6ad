package com.selrivo.youpu.app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovex.chaoke.base.esn.view.WrapGridView;
import com.galnovex.chaoke.base.esn.vo.CustomDate;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;
import com.selrivo.youpu.contacts.ContactsSelectActivity;
import com.selrivo.youpu.view.NewCalendarCard;
import com.selrivo.youpu.view.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** The calendar's create panel opens the new-schedule form. */
    private static ShadowActivity.IntentForResult openForm(NewScheduleActivity calendar) throws InterruptedException {
        calendar.findViewById(R.id.iv_create).performClick();
        Thread.sleep(600); // the screen's clicks are throttled (AntiFastClickListener)
        calendar.findViewById(R.id.iv_schedule).performClick();
        return next(calendar, NewCreateScheduleActivity.class);
    }

    /** The form's participant grid opens the contact picker, which picks the colleague. */
    private static void addParticipant(final NewCreateScheduleActivity form, String search, final String name) {
        GridView users = (GridView) form.findViewById(R.id.gv_schedule_users);
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        pickColleague(form, search, name);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.texts(form.findViewById(R.id.gv_schedule_users)).contains("[" + name + "]");
            }
        });
    }

    /** The contact picker that the screen opened: its search finds the colleague, who is ticked and confirmed. */
    static void pickColleague(Activity from, String search, final String name) {
        final ContactsSelectActivity picker = Robolectric.buildActivity(ContactsSelectActivity.class,
                AppSession.waitForStart(from, ContactsSelectActivity.class)).setup().get();
        picker.findViewById(R.id.search_header_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = AppSession.find(picker.getWindow().getDecorView(), SearchView.class).getEditText();
        box.setText(search);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return AppSession.find(picker.getWindow().getDecorView(), name) != null;
            }
        });
        ListView found = (ListView) picker.findViewById(R.id.lv_contacts);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        picker.findViewById(R.id.select_ok).performClick();
    }

    /** Saves the form and hands its result to the calendar. */
    private static void save(NewScheduleActivity calendar, ShadowActivity.IntentForResult started,
            final NewCreateScheduleActivity form) {
        form.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return form.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        calendar.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    /** Creates a schedule from the calendar's create panel and hands the result back; returns the calendar. */
    private static NewScheduleActivity createSchedule(String title) throws InterruptedException {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowActivity.IntentForResult started = openForm(calendar);
        NewCreateScheduleActivity form = Robolectric.buildActivity(NewCreateScheduleActivity.class,
                new Intent(started.intent)).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText(title);
        save(calendar, started, form);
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
    public void theShareScreensTabsSayWhatTheyList() {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(R.id.iv_share).performClick();
        NewScheduleShareActivity share = Robolectric.buildActivity(NewScheduleShareActivity.class,
                AppSession.waitForStart(calendar, NewScheduleShareActivity.class)).setup().get();
        TextView mine = (TextView) share.findViewById(R.id.tv_my_share);
        TextView toMe = (TextView) share.findViewById(R.id.tv_share_me);
        assertEquals("我共享的", mine.getText().toString());
        assertEquals("共享给我的", toMe.getText().toString());
        assertTrue(toMe.isSelected());
        mine.performClick();
        assertTrue(mine.isSelected() && !toMe.isSelected());
    }

    @Test
    public void theFormReadsStartBeforeEndAndShowsItsPanelsOnATap() throws InterruptedException {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        NewCreateScheduleActivity form = Robolectric.buildActivity(NewCreateScheduleActivity.class,
                new Intent(openForm(calendar).intent)).setup().get();
        assertEquals("新建日程", ((TextView) form.findViewById(R.id.nav_tv)).getText().toString()); // as its button says
        View start = form.findViewById(R.id.ll_start_time), end = form.findViewById(R.id.ll_end_time);
        assertTrue(start.getTop() < end.getTop());
        View voice = form.findViewById(R.id.voice_panel), pictures = form.findViewById(R.id.tools_pager);
        assertEquals(View.GONE, voice.getVisibility());
        assertEquals(View.GONE, pictures.getVisibility());
        form.findViewById(R.id.voice).performClick();
        assertEquals(View.VISIBLE, voice.getVisibility());
        Thread.sleep(600); // the form's clicks are throttled (AntiFastClickListener)
        form.findViewById(R.id.btn_gal).performClick();
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals(View.GONE, voice.getVisibility());
    }

    @Test
    public void initiatorDeletesTheScheduleFromItsDetail() throws InterruptedException {
        NewScheduleActivity calendar = createSchedule("Budget review");
        ShadowActivity.IntentForResult open = deleteFromItsDetail(calendar, dayList(calendar, 1));
        calendar.onActivityResult(open.requestCode, Activity.RESULT_OK, null);
        dayList(calendar, 0);
    }

    /** Opens the day's first schedule and deletes it from its detail, which closes; the detail's opening. */
    private static ShadowActivity.IntentForResult deleteFromItsDetail(NewScheduleActivity calendar, ListView day) {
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
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return detail.isFinishing();
            }
        });
        assertEquals(true, detail.isFinishing());
        return open;
    }

    /** The phone's calendar, deleting as the phone's does: one event by its row, or those a selection names. */
    public static class DeletingPhoneCalendar extends ScheduleMessageActivityTest.PhoneCalendar {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            if (uri.getPathSegments().size() > 1) {
                selection = "_id=?";
                selectionArgs = new String[] {uri.getLastPathSegment()};
            }
            return db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        }
    }

    @Test
    public void deletingAScheduleLeavesThePhonesOwnEventOfTheSameNumber() throws InterruptedException {
        Robolectric.setupContentProvider(DeletingPhoneCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        NewScheduleActivity calendar = createSchedule("Budget review");
        ListView day = dayList(calendar, 1);
        int sid = ((NewScheduleData) day.getAdapter().getItem(day.getHeaderViewsCount())).getId();
        // the user's own event next week, whose row in the phone's calendar has the schedule's number
        ContentValues own = new ContentValues();
        own.put("_id", sid);
        own.put("calendar_id", 1);
        own.put("title", "Dentist");
        own.put("dtstart", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
        own.put("dtend", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L + 3600 * 1000L);
        ContentResolver phone = RuntimeEnvironment.getApplication().getContentResolver();
        phone.insert(CalendarContract.Events.CONTENT_URI, own);

        deleteFromItsDetail(calendar, day);
        try (Cursor c = phone.query(CalendarContract.Events.CONTENT_URI, null, "title=?", new String[] {"Dentist"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void aClashWithAColleaguesScheduleIsShownBeforeSaving() throws InterruptedException {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowActivity.IntentForResult started = openForm(calendar);
        NewCreateScheduleActivity form = Robolectric.buildActivity(NewCreateScheduleActivity.class,
                new Intent(started.intent)).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("Supplier visit");
        addParticipant(form, "wang", "Wang Fang");
        save(calendar, started, form);
        dayList(calendar, 1);

        // A second one at the same (default) time with her: the clash dialog names her before it is saved.
        Thread.sleep(600);
        started = openForm(calendar);
        final NewCreateScheduleActivity second = Robolectric.buildActivity(NewCreateScheduleActivity.class,
                new Intent(started.intent)).setup().get();
        ((EditText) second.findViewById(R.id.et_title)).setText("Price talks");
        addParticipant(second, "wang", "Wang Fang");
        second.findViewById(R.id.nav_right_tv).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        android.app.Dialog clash = ShadowDialog.getLatestDialog();
        GridView busy = AppSession.find(clash.getWindow().getDecorView(), WrapGridView.class);
        View cell = busy.getAdapter().getView(0, null, busy);
        assertEquals(1, busy.getAdapter().getCount());
        assertEquals("Wang Fang", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        clash.findViewById(R.id.tv_conflict_ok).performClick();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return second.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        calendar.onActivityResult(started.requestCode, Activity.RESULT_OK, shadowOf(second).getResultIntent());
        dayList(calendar, 2);
    }

    /** The default remind that one user saves in the schedule settings is not the next user's, in the same process. */
    @Test
    public void aDefaultRemindSavedByOneUserIsNotTheNextUsers() throws InterruptedException {
        ScheduleRemindActivity settings = Robolectric.buildActivity(ScheduleRemindActivity.class,
                new Intent().putExtra("is_show_all", true)).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.remind_listView);
        list.performItemClick(null, 2, 2); // 提前5分钟
        settings.findViewById(R.id.nav_right_tv).performClick();
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        NewCreateScheduleActivity form = Robolectric.buildActivity(NewCreateScheduleActivity.class,
                new Intent(openForm(calendar).intent)).setup().get();
        assertEquals("提前5分钟", ((TextView) form.findViewById(R.id.tv_remind_time)).getText().toString());

        session.login("13800000002", "secret02");
        calendar = Robolectric.buildActivity(NewScheduleActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        form = Robolectric.buildActivity(NewCreateScheduleActivity.class, new Intent(openForm(calendar).intent)).setup().get();
        assertEquals("提前1小时", ((TextView) form.findViewById(R.id.tv_remind_time)).getText().toString());
    }

    /** Week mode: after the last week of a month that ends on a Saturday comes the next month's first row. */
    @Test
    public void theWeekAfterAMonthEndingOnSaturdayIsTheNextMonthsFirstRow() {
        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        NewCalendarCard card = new NewCalendarCard(calendar, calendar, 8, NewCalendarCard.MonthType.THIS_MONTH);
        card.setShowDate(new CustomDate(2024, 8, 1)); // 31 August 2024 is a Saturday
        card.setDateRow(4); // 25 to 31 August
        assertTrue(card.isLastRow());
        assertEquals(0, card.getNextRow()); // 1 to 7 September, not 8 to 14
    }
}
