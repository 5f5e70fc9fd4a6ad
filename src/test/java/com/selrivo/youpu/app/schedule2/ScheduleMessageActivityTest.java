package com.selrivo.youpu.app.schedule2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrivo.youpu.AppSession;
import com.selrivo.youpu.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

/** The schedule app's messages (the calendar's message icon): a colleague's invitation, accepted from its row; her schedules in the phone's calendar. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMessageActivityTest {

    private AppSession session;

    @Before
    public void setUp() {
        session = new AppSession().login("13800000001", "secret01");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** A request of another user's phone to the server. */
    private String get(String path) throws Exception {
        return new Scanner(new URL(session.server.getBaseUrl() + "/rest/" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private String wangFangsToken() throws Exception {
        return new JSONObject(get("oauth2/loginWithPhoneCode?phone=13800000002&code=secret02")).getJSONObject("data").getString("access_token");
    }

    /** Wang Fang makes a schedule with the user as participant, as the schedule app does, hours from now; its id. */
    private int wangFangMakes(String token, String title, int hours) throws Exception {
        long start = System.currentTimeMillis() / 1000 + hours * 3600;
        return new JSONObject(get("newSchedule/new?access_token=" + token + "&title=" + title + "&start_time=" + start
                + "&end_time=" + (start + 3600) + "&partIds=2001")).getJSONObject("data").getInt("scheduleId");
    }

    @Test
    public void anInvitationIsListedAndAcceptedFromItsRow() throws Exception {
        String token = wangFangsToken();
        int sid = wangFangMakes(token, "Supplier%20visit", 2);

        NewScheduleActivity calendar = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        calendar.findViewById(R.id.iv_message).performClick();
        final ScheduleMessageActivity messages = Robolectric.buildActivity(ScheduleMessageActivity.class,
                AppSession.waitForStart(calendar, ScheduleMessageActivity.class)).setup().get();
        final ListView rows = ((PullToRefreshListView) messages.findViewById(R.id.schedule_message_listView)).getRefreshableView();
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                return rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount();
            }
        });
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        String shown = AppSession.texts(row);
        assertTrue(shown, shown.contains("[Supplier visit]") && shown.contains("[" + messages.getString(R.string.schedule_agree) + "]"));

        row.findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive).performClick();
        final String answered = "msgPending/getPendingScheduleInvite?access_token=" + token + "&memberId=2001&sidList=[" + sid + "]";
        AppSession.waitFor(new AppSession.Condition() {
            @Override
            public boolean done() {
                try {
                    return new JSONObject(get(answered)).getJSONObject("data").getInt(String.valueOf(sid)) == 1;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        assertEquals(1, new JSONObject(get(answered)).getJSONObject("data").getInt(String.valueOf(sid)));
    }

    /** The phone's calendar events that the app wrote for the schedule. */
    private static int copies(int sid) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                null, "original_id=?", new String[] {String.valueOf(sid)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void aColleaguesScheduleWithTheUserReachesThePhonesCalendarOnceAtTheNextStarts() throws Exception {
        Robolectric.setupContentProvider(PhoneCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        String token = wangFangsToken();
        final int first = wangFangMakes(token, "Dock%20survey", 2);
        ActivityController<NewScheduleActivity> screen = Robolectric.buildActivity(NewScheduleActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        AppSession.waitFor(() -> copies(first) > 0);
        assertEquals(1, copies(first));

        // the app goes to the background, Wang Fang makes another, the user comes back
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        screen.pause().stop();
        final int second = wangFangMakes(token, "Crane%20handover", 3);
        screen.restart().resume();
        AppSession.waitFor(() -> copies(second) > 0);
        assertEquals(1, copies(second));
        assertEquals(1, copies(first));
    }

    /** The phone's calendar provider: one calendar, its events and reminders as tables. */
    public static class PhoneCalendar extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY)");
            db.execSQL("INSERT INTO calendars VALUES (1)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER,"
                    + " description TEXT, eventLocation TEXT, duration TEXT, allDay INTEGER, rrule TEXT, rdate TEXT,"
                    + " original_sync_id TEXT, original_id INTEGER, hasAlarm INTEGER, eventTimezone TEXT)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
