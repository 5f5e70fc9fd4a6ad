/*
 * Adds, updates and deletes events in the system calendar provider from a YYCalendarEntity.
 * addCalenderEvent takes the first calendar the provider lists, inserts the event into it, then
 * inserts a 5-minute alert reminder keyed by the new event id, and returns that id.
 * modifyCalenderEvent and delCalenderEvent take the same id and address the event through its id
 * URI. A caller that wants to change or remove an event later has to keep the id that add
 * returned.
 */
package com.galnovex.sns.im.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;

import com.galnovex.sns.im.entity.YYCalendarEntity;

import java.util.TimeZone;

/**
 * Thin wrappers over the system calendar provider. Modifying and deleting need the write calendar
 * permission and adding needs both the read and the write one (0 is the granted result); otherwise
 * a method does nothing.
 */
public class CalenderUtil {

    /**
     * 删除指定id的日历事件
     */
    public static void delCalenderEvent(Context context, long eventId) {
        // Two deletes are needed: the event row goes by its id URI, and the reminder rows go by an
        // event_id selection, because reminders have ids of their own.
        if(ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = context.getContentResolver();
            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
            Uri deleteUri = ContentUris.withAppendedId(eventsUri, eventId);
            cr.delete(deleteUri, null, null);
            Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
            cr.delete(remindersUri, "event_id =?", new String[]{String.valueOf(eventId)});
        }
    }

    /**
     * 修改指定id的日历事件
     */
    public static void modifyCalenderEvent(Context context, long eventId, YYCalendarEntity calendarItem) {
        // Only title, start and end are written. Location, time zones, calendar and reminders keep
        // their stored values, since the update carries no other columns.
        if(ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") == PackageManager.PERMISSION_GRANTED) {

            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(android.provider.CalendarContract.Events.TITLE, calendarItem.getTitle());
            values.put(android.provider.CalendarContract.Events.DTSTART, calendarItem.getBeginTime());
            values.put(android.provider.CalendarContract.Events.DTEND, calendarItem.getEndTime());
            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
            Uri updateUri = ContentUris.withAppendedId(eventsUri, eventId);
            cr.update(updateUri, values, null, null);
        }
    }
    /**
     * 添加日历事件到系统日历
     * 插入事件需要经过表Events、Reminders。分别插入日程信息，日程提醒。
     * @return 新事件的id，失败时为-1
     */
    public static long addCalenderEvent(Context context, YYCalendarEntity calendarItem) {
        if(ActivityCompat.checkSelfPermission(context, "android.permission.READ_CALENDAR") != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        Cursor userCursor = null;
        String calenderId = null;
        try {
            // Only _ID is read. With no selection, the event goes into whichever calendar the
            // provider returns first, whatever account owns it.
            final String[] CALENDAR_PROJECTION = new String[] {
                    CalendarContract.Calendars._ID
            };
            userCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, CALENDAR_PROJECTION, null, null, null);
            if (userCursor == null) {
                return -1;
            }

            int count = userCursor.getCount();

            if (count > 0) {
                userCursor.moveToFirst();
                int id_index = userCursor.getColumnIndex(CalendarContract.Calendars._ID);
                calenderId = userCursor.getString(id_index);
            } else {
                return -1;
            }
        } finally {
            // Runs on every path out of the try, including the early -1 returns, so the cursor is
            // always closed.
            if (userCursor != null) {
                userCursor.close();
            }
        }


        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, calendarItem.getTitle());
        event.put(CalendarContract.Events.CALENDAR_ID, calenderId);
        event.put(CalendarContract.Events.EVENT_LOCATION, calendarItem.getLocation());
        event.put(CalendarContract.Events.DTSTART, calendarItem.getBeginTime());
        event.put(CalendarContract.Events.DTEND, calendarItem.getEndTime());
        event.put(CalendarContract.Events.HAS_ALARM, 0);

        // Both zone columns get the device's default zone id as it is at the time of the call.
        TimeZone tz = TimeZone.getDefault();
        event.put(CalendarContract.Events.EVENT_END_TIMEZONE, tz.getID());
        event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.getID());

        Uri uri2 = CalendarContract.Events.CONTENT_URI;
        Uri uri = context.getContentResolver().insert(uri2, event);
        if (uri == null) {
            return -1;
        }

        // The new row's id is the last path segment of the returned URI; for example,
        // .../events/42 gives 42.
        long id = JUMPHelper.safeParseLong(uri.getLastPathSegment());

        // The reminder is inserted only after the event exists, because it references the new id.
        // Its insert result does not affect the returned id.
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, id);
        values.put(CalendarContract.Reminders.MINUTES, 5); //提前5分钟有提醒
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        uri2 = CalendarContract.Reminders.CONTENT_URI;
        uri = context.getContentResolver().insert(uri2, values);

        return id;
    }
}
