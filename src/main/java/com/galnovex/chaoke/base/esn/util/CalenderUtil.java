/*
 * Reads, writes and deletes events in the device calendar through the Calendar content provider,
 * linking the app's schedule objects with the phone's own calendar. Every event this class writes
 * carries the marker "210001" in original_sync_id and the server-side id in original_id. The read
 * methods use the marker to leave those rows out, so only the phone's own events are counted or
 * returned. The delete and exists checks use original_id to find the app's copies. Read and delete
 * methods run on the calling thread with a caller-supplied Context, while each method that inserts
 * or updates submits a Runnable to CommonThreadPoolExecutor, uses ESNBaseApplication.getContext(),
 * writes into the first calendar the provider returns and adds a 60-minute alert reminder to each
 * new event.
 */
package com.galnovex.chaoke.base.esn.util;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.galnovex.chaoke.base.esn.ESNBaseApplication;
import com.galnovex.chaoke.base.esn.vo.NewScheduleData;
import com.galnovex.chaoke.base.esn.vo.ScheduleMessage;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * 手机日程的操作
 */
public class CalenderUtil {

    /**
     * Content URI string for the events table, chosen once by the static block below. The queries
     * in getTodayScheduleCount, getPhoneSchedule, hasSchedule and delAllSchedule use it; the
     * inserts, updates and deletes use CalendarContract.Events.CONTENT_URI instead.
     */
    private static String url = "";
    private static String calanderURL = "";
    private static String calanderEventURL = "";
    private static String calanderRemiderURL = "";

    static {
        // Build.VERSION.SDK holds the API level as a string, so it is parsed to an int before the
        // comparison. From level 8 on, the com.android.calendar authority is used, and below that
        // the calendar one.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            url = "content://com.android.calendar/events";

        } else {
            url = "content://calendar/events";
        }
    }

    /**
     * 获取手机自带的日程个数
     * 
     * @param context
     * @return 今天的非本应用写入的日程个数
     */
    public static int getTodayScheduleCount(Context context) {
        // count stays 0 on every early exit: missing permissions, a null cursor or any exception
        // caught below. Callers therefore cannot tell "no events" from "could not read".
        Cursor cursor = null;
        int count = 0;
        try {
            // The early return happens only when neither READ_CALENDAR nor WRITE_CALENDAR is
            // granted. With just one of them the query is still attempted, and any exception it
            // raises lands in the catch below.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                return count;
            }
            String[] projection = new String[] {"_id", "calendar_id", "title", "dtstart",
                    "dtend", "description", "eventLocation", "duration", "allDay",
                    "rrule", "rdate", "original_sync_id"};
            // SQL AND binds tighter than OR, so the string reads as three alternatives. An event
            // may lie inside [T, T+day), start at or before T and end at or after T, or start
            // before T+day and end at or after T+day. Here T is DateUtil.getToDay() and a day is
            // 24*60*60*1000 = 86,400,000, so T is compared as milliseconds with dtstart and dtend.
            // An event matching several alternatives is still one row and is counted once.
            String selection = "((dtstart>=" + DateUtil.getToDay() + ") AND (dtend<"
                    + (DateUtil.getToDay() + 24 * 60 * 60 * 1000) + ") "
                    + "OR (dtstart<=" + DateUtil.getToDay() + ") AND (dtend>="
                    + DateUtil.getToDay() + ") " + "OR (dtstart<"
                    + (DateUtil.getToDay() + 24 * 60 * 60 * 1000) + ") AND (dtend>="
                    + (DateUtil.getToDay() + 24 * 60 * 60 * 1000) + "))";
            // The selection is built by concatenating numbers, so no selection arguments are
            // passed. The null sort order leaves row order to the provider, which does not matter
            // for counting.
            cursor = context.getContentResolver().query(Uri.parse(url), projection, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String original_sync_id = cursor.getString(cursor
                            .getColumnIndex("original_sync_id"));
                    // Rows whose original_sync_id equals "210001" were written by the insert
                    // methods of this class and are skipped. A null original_sync_id differs from
                    // the marker under TextUtils.equals, so such rows are counted.
                    if (!TextUtils.equals("210001", original_sync_id)) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取某段时间内本地日程
     * 
     * @param context
     * @param begin
     * @param end
     * @return 按天分组的日程，没有日历权限时为null
     */
    public static HashMap<Long, ArrayList<NewScheduleData>> getPhoneSchedule(
            Context context, long begin, long end) {
        // The map is keyed by the start of each day window in seconds since the epoch, not
        // milliseconds. getPhoneSchedules collects the flat list of phone-owned events before they
        // are split by day.
        HashMap<Long, ArrayList<NewScheduleData>> getPhoneScheduleMap = new HashMap<>();
        ArrayList<NewScheduleData> getPhoneSchedules = new ArrayList<>();
        // Without either calendar permission the method returns null, whereas no events or an
        // exception after this point yield an empty map. Callers must handle both null and empty.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        Cursor cursor = null;
        try {
            String[] projection = new String[] {"_id", "calendar_id", "title", "dtstart",
                    "dtend", "description", "eventLocation", "duration", "allDay",
                    "rrule", "rdate", "original_sync_id"};
            // begin and end are in milliseconds, like dtstart and dtend. Only events lying wholly
            // within [begin, end] are selected, so an event that started before begin or runs past
            // end is not returned at all.
            String selection = "((dtstart>=" + begin + ") AND (dtend<=" + end + "))";
            cursor = context.getContentResolver().query(Uri.parse(url), projection, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String original_sync_id = cursor.getString(cursor.getColumnIndex("original_sync_id"));
                    if (!TextUtils.equals("210001", original_sync_id)) {
                        NewScheduleData scheduleData = new NewScheduleData();
                        // Positional reads depend on the projection order: 0 is _id, 2 title, 3
                        // dtstart, 4 dtend, 5 description, 6 eventLocation and 8 allDay. Editing
                        // the projection means updating these indexes.
                        scheduleData.setId(cursor.getInt(0));
                        scheduleData.setTitle(cursor.getString(2));
                        // Times are kept on the schedule object as strings of seconds. For
                        // example, dtstart 1,700,000,123,456 ms becomes "1700000123", and integer
                        // division drops the millisecond remainder.
                        scheduleData.setStart_time(cursor.getLong(3) / 1000 + "");
                        scheduleData.setEnd_time(cursor.getLong(4) / 1000 + "");
                        // Every phone event gets the same fixed values: is_public "0", role "1"
                        // and the source label "来自手机".
                        scheduleData.setIs_public("0");
                        scheduleData.setRole("1");
                        scheduleData.setContent(cursor.getString(5));
                        scheduleData.setAddr(cursor.getString(6));
                        scheduleData.setIs_all_day(cursor.getInt(8));
                        scheduleData.setObjTypeName("来自手机");
                        getPhoneSchedules.add(scheduleData);
                    }
                }
            }
            // The grouping walks 86,400-second windows starting at begin/1000, so windows line up
            // with calendar days only when begin is a day start. The last window starts before
            // end/1000 and may run past it.
            if (getPhoneSchedules.size() > 0) {
                long day_begin = begin / 1000;
                while (day_begin < end / 1000) {
                    // day_end is inclusive: for day_begin 1,700,000,000 it is 1,700,086,399, one
                    // second before the next window starts.
                    Long day_end = day_begin + 24 * 60 * 60 - 1;
                    ArrayList<NewScheduleData> getPhoneSchedules_tmp = new ArrayList<>();
                    for (NewScheduleData scheduleData : getPhoneSchedules) {
                        if (scheduleData == null)
                            continue;
                        // Each day works on a clone() of the event because the branches below
                        // overwrite start and end times. The next window must still see the
                        // event's original times.
                        scheduleData = scheduleData.clone();
                        // show_time is built from the unclipped start and end, so an event
                        // spanning several days shows its full range on each day it appears.
                        scheduleData.setShow_time(DateUtil.getTimeFormat6(Long
                                .parseLong(scheduleData.getStart_time()) * 1000)
                                + " - "
                                + DateUtil.getTimeFormat6(Long.parseLong(scheduleData
                                        .getEnd_time()) * 1000));
                        scheduleData.setIsShareMe(1);
                        scheduleData.setRelation("0");
                        scheduleData.setIs_public("0");
                        scheduleData.setFromPhone(true);
                        // The branches are tested in order and the first match wins. An event that
                        // ends at or before the window start, or starts at or after its end, is
                        // left out for this day. Example with window 1,700,000,000–1,700,086,399:
                        // an event from 1,699,990,000 to 1,700,010,000 fails the full-day test
                        // because it ends inside the window. It matches the next branch, so its
                        // start is clipped to 1,700,000,000 while its end stays.
                        if (day_begin >= Long.parseLong(scheduleData.getEnd_time()) ||
                                day_end <= Long.parseLong(scheduleData.getStart_time())) {
                            // 不在这一天的日程
                        } else if (day_begin >= Long.parseLong(scheduleData.getStart_time()) &&
                                day_end <= Long.parseLong(scheduleData.getEnd_time())) {
                            // 跨越全天
                            scheduleData.setIs_all_day(1);
                            // Start and end are clipped exactly to the window. Unlike the other
                            // branches, this one sets no show_start_time or show_end_time.
                            scheduleData.setStart_time(day_begin + "");
                            scheduleData.setEnd_time(day_end + "");
                            getPhoneSchedules_tmp.add(scheduleData);
                        } else if (day_begin >= Long.parseLong(scheduleData.getStart_time()) &&
                                day_end >= Long.parseLong(scheduleData.getEnd_time())) {
                            // 之前开始、当天结束的日程

                            scheduleData.setShow_start_time(DateUtil
                                    .getTimeFormat5(day_begin * 1000));
                            scheduleData
                                    .setShow_end_time(DateUtil.getTimeFormat5(Long
                                            .parseLong(scheduleData.getEnd_time()) * 1000));
                            // Only the start is clipped here; the original end, already inside the
                            // window, is kept.
                            scheduleData.setStart_time(day_begin + "");
                            getPhoneSchedules_tmp.add(scheduleData);
                        } else if (day_begin <= Long.parseLong(scheduleData.getStart_time()) &&
                                day_end <= Long.parseLong(scheduleData.getEnd_time())) {
                            // 当天开始、之后结束的日程

                            scheduleData.setShow_start_time(DateUtil.getTimeFormat5(Long
                                    .parseLong(scheduleData.getStart_time()) * 1000));
                            scheduleData.setShow_end_time(DateUtil.getTimeFormat5(day_end * 1000));

                            // Only the end is clipped to day_end and the start is kept. The next
                            // window's clone still carries the original times and is sorted again
                            // by the branches above.
                            scheduleData.setEnd_time(day_end + "");
                            getPhoneSchedules_tmp.add(scheduleData);
                        } else if (day_begin <= Long.parseLong(scheduleData.getStart_time()) &&
                                day_end >= Long.parseLong(scheduleData.getEnd_time())) {
                            // 当天的日程

                            scheduleData.setShow_start_time(DateUtil.getTimeFormat5(Long
                                    .parseLong(scheduleData.getStart_time()) * 1000));
                            scheduleData
                                    .setShow_end_time(DateUtil.getTimeFormat5(Long
                                            .parseLong(scheduleData.getEnd_time()) * 1000));
                            // An event wholly inside the window keeps its own start and end
                            // unchanged.
                            getPhoneSchedules_tmp.add(scheduleData);
                        }
                    }
                    // Days with no matching event get no key, so callers see missing keys rather
                    // than empty lists.
                    if (getPhoneSchedules_tmp.size() > 0) {
                        getPhoneScheduleMap.put(day_begin, getPhoneSchedules_tmp);
                    }
                    // Windows advance by exactly 86,400 seconds, with no adjustment for
                    // daylight-saving shifts.
                    day_begin += 24 * 60 * 60;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getPhoneScheduleMap;
    }

    /**
     * 判断日程是否存在
     * 
     * @param context
     * @param sid
     * @return 是否存在
     */
    public static Boolean hasSchedule(Context context, int sid) {
        // Returns false both when neither permission is granted and when the query fails, so false
        // does not prove the event is absent.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Cursor cursor = null;
        boolean hasSchedule = false;
        try {
            String[] projection = new String[] {"_id", "calendar_id", "title", "dtstart",
                    "dtend", "description", "eventLocation", "duration", "allDay",
                    "rrule", "rdate", "original_sync_id"};
            // sid is matched against original_id, the column where the insert methods store the
            // server-side id; SQLite accepts == as equality. The value is concatenated into the
            // selection rather than passed as an argument.
            String selection = "(original_id==" + sid + ")";
            cursor = context.getContentResolver().query(Uri.parse(url), projection, selection, null,
                    null);
            if (cursor != null) {
                // Any matching row makes the result true, including several rows for the same sid.
                if (cursor.getCount() > 0) {
                    hasSchedule = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasSchedule;
    }

    /**
     * 删除本应用写入的未开始日程
     */
    public static void delAllSchedule(Context context) {
    	
        // Same permission gate as the read methods: the method returns only when neither calendar
        // permission is granted.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Cursor cursor = null;
        try {
            String[] projection = new String[] {"_id", "calendar_id", "title", "dtstart",
                    "dtend", "description", "eventLocation", "duration", "allDay",
                    "rrule", "rdate", "original_sync_id", "original_id"};
            // Only events starting at or after the current time in milliseconds are candidates.
            // Events already started or past stay in the calendar even if this class wrote them.
            String selection = "(dtstart>=" + System.currentTimeMillis() + ")";
            cursor = context.getContentResolver().query(Uri.parse(url), projection, selection, null,
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes 0 and 11 depend on the order of the projection above, so
                    // they must change if that list changes.
                    String original_sync_id = cursor.getString(11);
                    // Only rows carrying the marker written by the insert methods are deleted;
                    // events without it in the same time range are left in place.
                    if (TextUtils.equals("210001", original_sync_id)) {
                        // Each match causes its own delete call while this cursor is still open.
                        context.getContentResolver().delete(
                                ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, cursor.getLong(0)), null, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 将日程写入手机日历，已存在的日程跳过
     * 
     * @param lists
     */
    public static void whiteScheduleToPhone(final ArrayList<NewScheduleData> lists) {
        // The work is submitted to CommonThreadPoolExecutor, and the Context comes from
        // ESNBaseApplication.getContext(), so callers pass no Context. Exceptions inside run() are
        // not caught here, so a time string that fails Long.parseLong ends the loop for the
        // remaining items.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Context context = ESNBaseApplication.getContext();
                // A null or empty list returns before any permission check or query.
                if (lists == null || lists.size() <= 0)
                    return;
                // Writing requires both permissions, while the read and delete methods proceed
                // when either one is granted.
                if (!hasReadAndWriteCalendar(context)) {
                    return;
                }
                String calId = "";
                Cursor calendarCursor = null;
                try {
                    // No selection or sort order is given, so calId is the _ID of whichever
                    // calendar the provider returns first. With no calendars at all nothing is
                    // written, and the return inside try still runs the finally that closes the
                    // cursor.
                    calendarCursor = context.getContentResolver().query(
                            CalendarContract.Calendars.CONTENT_URI, new String[] {CalendarContract.Calendars._ID},
                            null, null, null);
                    if (calendarCursor != null && calendarCursor.getCount() > 0) {
                        calendarCursor.moveToFirst();
                        calId = calendarCursor.getString(calendarCursor
                                .getColumnIndex(CalendarContract.Calendars._ID));
                    } else {
                        return;
                    }
                } finally {
                    if (calendarCursor != null)
                        calendarCursor.close();
                }

                ContentValues values;
                long begin, end, id;
                for (NewScheduleData obj : lists) {
                    // Existence is checked by original_id through hasSchedule, so items already
                    // written by any of the insert methods are skipped. Each item costs one extra
                    // provider query.
                    if (hasSchedule(context, obj.getId())) {
                        continue;
                    }

                    values = new ContentValues();
                    values.put(CalendarContract.Events.TITLE, obj.getTitle());
                    values.put(CalendarContract.Events.CALENDAR_ID, calId);
                    values.put(CalendarContract.Events.EVENT_LOCATION, obj.getAddr());

                    begin = Long.parseLong(obj.getStart_time());
                    // A 10-digit value is taken as seconds and scaled to milliseconds:
                    // "1700000000" becomes 1,700,000,000,000. Other lengths, such as 13-digit
                    // millisecond values, are used as they are.
                    if (obj.getStart_time().length() == 10) {
                        begin = Long.parseLong(obj.getStart_time()) * 1000;
                    }
                    end = Long.parseLong(obj.getEnd_time());
                    if (obj.getStart_time().length() == 10) {
                        end = Long.parseLong(obj.getEnd_time()) * 1000;
                    }
                    values.put(CalendarContract.Events.DTSTART, begin);
                    values.put(CalendarContract.Events.DTEND, end);
                    values.put(CalendarContract.Events.HAS_ALARM, 0);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    // original_id and original_sync_id are passed as raw column names.
                    // hasSchedule, delSchedule, delAllSchedule, insertOrUpdateSchedule and the
                    // read filters look them up later, so renaming either breaks those lookups.
                    values.put("original_id", obj.getId());
                    values.put("original_sync_id", "210001");

                    Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI,
                            values);
                    // A null URI means the insert failed; that item is skipped without a reminder
                    // and the loop continues.
                    if (newEvent == null) continue;
                    // The new event's row id is the last path segment of the returned URI, and the
                    // reminder row is linked to it through EVENT_ID.
                    id = JUMPHelper.safeParseLong(newEvent.getLastPathSegment());
                    ContentValues values1 = new ContentValues();
                    values1.put(CalendarContract.Reminders.EVENT_ID, id);
                    // Each inserted event gets one alert reminder 60 minutes before its start.
                    values1.put(CalendarContract.Reminders.MINUTES, 60);
                    values1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values1);
                }
            }
        });
    }

    /**
     * 新增手机日程
     * 
     * @param lists
     */
    public static void insertSchedule(final List<ScheduleMessage> lists) {
        // Unlike whiteScheduleToPhone, this variant does no hasSchedule check, so calling it twice
        // with the same sid adds two events. It also writes no location and takes the id from
        // getSid().
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Context context = ESNBaseApplication.getContext();
                if (lists == null || lists.size() <= 0)
                    return;
                if (!hasReadAndWriteCalendar(context)) {
                    return;
                }
                Cursor calendarCursor = null;
                String calId = "";
                try {
                    calendarCursor = context.getContentResolver().query(
                            CalendarContract.Calendars.CONTENT_URI, new String[] {CalendarContract.Calendars._ID},
                            null, null, null);
                    if (calendarCursor != null && calendarCursor.getCount() > 0) {
                        calendarCursor.moveToFirst();
                        calId = calendarCursor.getString(calendarCursor
                                .getColumnIndex(CalendarContract.Calendars._ID));

                    } else {
                        return;
                    }
                } finally {
                    if (calendarCursor != null)
                        calendarCursor.close();
                }

                ContentValues values;
                long begin, end, id;
                for (ScheduleMessage obj : lists) {
                    values = new ContentValues();
                    values.put(CalendarContract.Events.TITLE, obj.getTitle());
                    values.put(CalendarContract.Events.CALENDAR_ID, calId);

                    begin = Long.parseLong(obj.getStarttime());
                    // Here each time's own length decides the scaling. A 10-digit start
                    // "1700000000" becomes 1,700,000,000,000 ms, while a 13-digit end is used
                    // unchanged.
                    if (obj.getStarttime().length() == 10) {
                        begin = Long.parseLong(obj.getStarttime()) * 1000;
                    }

                    end = Long.parseLong(obj.getEndtime());
                    if (obj.getEndtime().length() == 10) {
                        end = Long.parseLong(obj.getEndtime()) * 1000;
                    }
                    values.put(CalendarContract.Events.DTSTART, begin);
                    values.put(CalendarContract.Events.DTEND, end);
                    values.put(CalendarContract.Events.HAS_ALARM, 0);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    values.put("original_id", obj.getSid());
                    values.put("original_sync_id", "210001");

                    Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI,
                            values);
                    if (newEvent == null) continue;
                    id = JUMPHelper.safeParseLong(newEvent.getLastPathSegment());
                    ContentValues values1 = new ContentValues();
                    values1.put(CalendarContract.Reminders.EVENT_ID, id);
                    values1.put(CalendarContract.Reminders.MINUTES, 60);
                    values1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values1);
                }
            }
        });
    }

    public static void insertSchedule(final ScheduleMessage scheduleMessage) {
        // Single-item form of insertSchedule. A null message does nothing, and a failed event
        // insert returns without adding a reminder.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (scheduleMessage != null) {
                    Context context = ESNBaseApplication.getContext();
                    if (!hasReadAndWriteCalendar(context)) {
                        return;
                    }
                    Cursor calendarCursor = null;
                    String calId = "";
                    try {
                        calendarCursor = context.getContentResolver().query(
                                CalendarContract.Calendars.CONTENT_URI, new String[] {CalendarContract.Calendars._ID},
                                null, null, null);
                        if (calendarCursor != null && calendarCursor.getCount() > 0) {
                            calendarCursor.moveToFirst();
                            calId = calendarCursor.getString(calendarCursor
                                    .getColumnIndex(CalendarContract.Calendars._ID));
                        } else {
                            return;
                        }
                    } finally {
                        if (calendarCursor != null)
                            calendarCursor.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Events.TITLE, scheduleMessage.getTitle());
                    values.put(CalendarContract.Events.CALENDAR_ID, calId);
                    long beginTime = Long.parseLong(scheduleMessage.getStarttime());
                    if (scheduleMessage.getStarttime().length() == 10) {
                        beginTime = Long.parseLong(scheduleMessage.getStarttime()) * 1000;
                    }
                    long endTime = Long.parseLong(scheduleMessage.getEndtime());
                    if (scheduleMessage.getEndtime().length() == 10) {
                        endTime = Long.parseLong(scheduleMessage.getEndtime()) * 1000;
                    }
                    values.put(CalendarContract.Events.DTSTART, beginTime);
                    values.put(CalendarContract.Events.DTEND, endTime);
                    values.put(CalendarContract.Events.HAS_ALARM, 0);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    values.put("original_id", scheduleMessage.getSid());
                    values.put("original_sync_id", "210001");

                    Uri newEvent = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI,
                            values);
                    if (newEvent == null) return;
                    long id = JUMPHelper.safeParseLong(newEvent.getLastPathSegment());
                    ContentValues values1 = new ContentValues();
                    values1.put(CalendarContract.Reminders.EVENT_ID, id);
                    values1.put(CalendarContract.Reminders.MINUTES, 60);
                    values1.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values1);
                }
            }
        });
    }

    /**
     * 新增或修改日程
     * 
     * @param scheduleData
     */
    public static void insertOrUpdateSchedule(final NewScheduleData scheduleData) {
        // Inserts the event when no row has its id in original_id. Otherwise it overwrites title,
        // calendar, location, times, description, timezone and the marker on every row with that
        // original_id. A reminder is added only on the insert paths; the update adds none.
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                Context context = ESNBaseApplication.getContext();
                // A null scheduleData does nothing.
                if (null != scheduleData) {
                    if (!hasReadAndWriteCalendar(context)) {
                        return;
                    }
                    String calId = "";
                    Cursor calendarCursor = null;
                    try {
                        calendarCursor = context.getContentResolver().query(
                                CalendarContract.Calendars.CONTENT_URI, new String[] {CalendarContract.Calendars._ID},
                                null, null, null);
                        if (calendarCursor != null && calendarCursor.getCount() > 0) {
                            calendarCursor.moveToFirst();
                            calId = calendarCursor.getString(calendarCursor.getColumnIndex(CalendarContract.Calendars._ID));
                        } else {
                            return;
                        }
                    } finally {
                        if (calendarCursor != null)
                            calendarCursor.close();
                    }
                    ContentValues values = new ContentValues();

                    values.put(CalendarContract.Events.TITLE, scheduleData.getTitle());
                    values.put(CalendarContract.Events.CALENDAR_ID, calId);
                    values.put(CalendarContract.Events.EVENT_LOCATION, scheduleData.getAddr());
                    long beginTime = Long.parseLong(scheduleData.getStart_time());
                    if (scheduleData.getStart_time().length() == 10) {
                        beginTime = Long.parseLong(scheduleData.getStart_time()) * 1000;
                    }
                    long endTime = Long.parseLong(scheduleData.getEnd_time());
                    if (scheduleData.getStart_time().length() == 10) {
                        endTime = Long.parseLong(scheduleData.getEnd_time()) * 1000;
                    }

                    values.put(CalendarContract.Events.DTSTART, beginTime);
                    values.put(CalendarContract.Events.DTEND, endTime);
                    // Unlike the other writers, this one also stores the content as DESCRIPTION.
                    values.put(CalendarContract.Events.DESCRIPTION, scheduleData.getContent());

                    values.put(CalendarContract.Events.HAS_ALARM, 0);
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    values.put("original_sync_id", "210001");
                    // The lookup passes the id as a selection argument rather than concatenating
                    // it into the string.
                    Cursor cursor_sch = null;
                    try {
                        cursor_sch = context.getContentResolver().query(
                                CalendarContract.Events.CONTENT_URI, null, "original_id =? ",
                                new String[] {scheduleData.getId() + ""}, null);
                        if (cursor_sch != null && cursor_sch.getCount() > 0) {
                            // The update uses the same original_id filter, so every row with that
                            // id receives the new values. original_id itself is not in values on
                            // this path and keeps its stored value.
                            context.getContentResolver().update(CalendarContract.Events.CONTENT_URI,
                                    values,
                                    "original_id =? ", new String[] {scheduleData.getId() + ""});
                        } else {
                            // original_id is added only now because the update path must not write
                            // it. The same values object then carries it into the insert.
                            values.put("original_id", scheduleData.getId());
                            Uri newEvent = context.getContentResolver().insert(
                                    CalendarContract.Events.CONTENT_URI,
                                    values);
                            if (newEvent == null) return;
                            long id = JUMPHelper.safeParseLong(newEvent.getLastPathSegment());
                            ContentValues values1 = new ContentValues();
                            values1.put(CalendarContract.Reminders.EVENT_ID, id);
                            values1.put(CalendarContract.Reminders.MINUTES, 60);
                            values1.put(CalendarContract.Reminders.METHOD,
                                    CalendarContract.Reminders.METHOD_ALERT);
                            context.getContentResolver().insert(
                                    CalendarContract.Reminders.CONTENT_URI,
                                    values1);
                        }
                    } catch (Exception e) {
                        // Any exception from the lookup, update or insert in the try falls through
                        // to a fresh insert with original_id and a reminder. Exceptions raised in
                        // this block are not caught.
                        e.printStackTrace();
                        values.put("original_id", scheduleData.getId());
                        Uri newEvent = context.getContentResolver().insert(
                                CalendarContract.Events.CONTENT_URI, values);
                        if (newEvent == null) return;
                        long id = JUMPHelper.safeParseLong(newEvent.getLastPathSegment());
                        ContentValues values1 = new ContentValues();
                        values1.put(CalendarContract.Reminders.EVENT_ID, id);
                        values1.put(CalendarContract.Reminders.MINUTES, 60);
                        values1.put(CalendarContract.Reminders.METHOD,
                                CalendarContract.Reminders.METHOD_ALERT);
                        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI,
                                values1);
                    } finally {
                        if (null != cursor_sch) {
                            cursor_sch.close();
                        }
                    }
                }
            }
        });
    }

    /** True when both READ_CALENDAR and WRITE_CALENDAR are granted, as writing an event needs. */
    private static boolean hasReadAndWriteCalendar(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 删除手机日程
     * 
     * @param context
     * 
     * @param id
     */
    public static void delSchedule(Context context, long id) {
        // The delete is attempted when at least one calendar permission is granted, and a failure
        // is only printed.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // The id is the server id, matched against original_id only, so the phone's own events
            // are left alone.
            context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, "original_id =?",
                    new String[] {id + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
