/*
 * Schedules and cancels broadcast alarms for sign reminders through AlarmManager.
 * scheduleShiftReminder checks the work JSON on a background thread, turns an "HH:mm" text into
 * hour and minute and hands them to setAlarm. setAlarm builds the broadcast intent and asks
 * computeNextTrigger for the first firing time. An alarm is identified by its action string, which
 * comes from the reminder type, together with its request code. cancelAlarm rebuilds that pair
 * with request code 0, so it matches alarms set by scheduleShiftReminder.
 */
package com.selrivo.youpu.app.diworkchecking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrivo.youpu.app.checking3.helper.CheckingHelpers;
import com.selrivo.youpu.vo.SignWork;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SignAlarmHelper {

    /**
     * Only the action and request code 0 are rebuilt. AlarmManager matches pending intents by
     * Intent.filterEquals, which ignores extras, so the qz_id and package extras set in setAlarm
     * need not be repeated.
     */
    public static void cancelAlarm(Context context, int type) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(CheckingHelpers.AlarmActions.getAlarmAction(type)),
                PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
    }

    /**
     * Does nothing when workJson is empty or null. The alarm is a one-shot (repeat type 0) with
     * request code 0 and day selector 0, so it fires at the next occurrence of the given local
     * time of day.
     */
    public static void scheduleShiftReminder(final Context context, final int qzId, final int type, final String workJson, final String timeText) {
        if (!StringUtil.isEmptyOrNull(workJson)) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    SignWork signWork;
                    signWork = GsonUtils.toObject(workJson, SignWork.class);
                    // No alarm is set when the parsed work has no shift; only the shift's presence
                    // is checked, not its contents.
                    if (signWork.getWorkShift() != null) {
                        try {
                            // Parsed in UTC, so for example "09:30" gives 34,200,000 ms, which
                            // yields hour 9 and minute 30.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // the parsed UTC epoch time gives the hour and minute directly
                            long millis = format.parse(timeText).getTime();
                            int hour = (int) (millis / (60 * 60 * 1000));
                            int minute = (int) ((millis / (60 * 1000)) % 60);
                            // context is only checked here, after the background parse, so a null
                            // context skips the alarm instead of failing.
                            if (context != null) {
                                setAlarm(context, qzId, CheckingHelpers.AlarmActions.getAlarmAction(type), 0, hour, minute, 0, 0);
                            }
                        } catch (ParseException e) {
                            // A text not in HH:mm form is only logged, and no alarm is set.
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * repeatType selects the interval: 0 none, 1 daily, 2 weekly; any other value leaves the
     * interval at 0. week is 0 for daily timing, or 1 (Monday) to 7 (Sunday) for a weekday, as
     * read by computeNextTrigger.
     */
    public static void setAlarm(Context context, int qzId, String action, int repeatType, int hour, int minute, int requestCode, int week) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        // Today's date at hour:minute with seconds fixed at 10; the millisecond field keeps its
        // value from the current time, since this set call does not clear it.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 10);
        long interval = 0L;

        if (repeatType == 0) {
            interval = 0L;
        } else if (repeatType == 1) {
            interval = AlarmManager.INTERVAL_DAY;
        } else if (repeatType == 2) {
            interval = AlarmManager.INTERVAL_DAY * 7;
        }
        Intent intent = new Intent(action);
        intent.putExtra("extra_pkg_name", context.getPackageName());
        intent.putExtra("qz_id", qzId);

        // FLAG_CANCEL_CURRENT drops any existing pending intent with the same action and request
        // code, so the new qz_id extra replaces the old one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From API 19 a non-repeating alarm goes through setWindow with the zero interval as its
        // window length. Older levels use set, and repeating alarms use setRepeating with the
        // daily or weekly interval.
        if (Build.VERSION.SDK_INT >= 19 && interval == 0L) {
            alarmManager.setWindow(AlarmManager.RTC_WAKEUP, computeNextTrigger(week, calendar.getTimeInMillis()), interval, pendingIntent);
        } else {
            if (repeatType == 0) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, computeNextTrigger(week, calendar.getTimeInMillis()), pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, computeNextTrigger(week, calendar.getTimeInMillis()), interval, pendingIntent);
            }
        }
    }

    /**
     * Turns today's target time into the next future trigger. With whichDay 0, a time that has
     * already passed moves one day ahead. With whichDay 1–7 (Monday–Sunday) the time moves forward
     * to that weekday. For example, on a Wednesday (3) a Friday target (5) adds 2 days, and a
     * Monday target (1) adds 1 − 3 + 7 = 5 days.
     */
    private static long computeNextTrigger(int whichDay, long newTime) {
        if (whichDay == 0) {
            if (newTime <= System.currentTimeMillis()) {
                newTime += AlarmManager.INTERVAL_DAY;
            }
            return newTime;
        }

        // day of week numbered from Monday = 1 to Sunday = 7
        int whichDayOfCurrent;
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        if (Calendar.MONDAY == currentDay) {
            whichDayOfCurrent = 1;
        } else if (Calendar.TUESDAY == currentDay) {
            whichDayOfCurrent = 2;
        } else if (Calendar.WEDNESDAY == currentDay) {
            whichDayOfCurrent = 3;
        } else if (Calendar.THURSDAY == currentDay) {
            whichDayOfCurrent = 4;
        } else if (Calendar.FRIDAY == currentDay) {
            whichDayOfCurrent = 5;
        } else if (Calendar.SATURDAY == currentDay) {
            whichDayOfCurrent = 6;
        } else if (Calendar.SUNDAY == currentDay) {
            whichDayOfCurrent = 7;
        } else {
            whichDayOfCurrent = currentDay;
        }

        // The same weekday only moves a week ahead when today's time has already passed. A
        // different weekday always lies in the future, so it is not compared with the current
        // time.
        if (whichDay == whichDayOfCurrent) {
            if (newTime <= System.currentTimeMillis()) {
                newTime += AlarmManager.INTERVAL_DAY * 7;
            }
        } else if (whichDay > whichDayOfCurrent) {
            // The product is computed in int before the cast; with a day gap of at most 6 it is 6
            // × 86,400,000 = 518,400,000, which is within int range.
            newTime += (long) ((whichDay - whichDayOfCurrent) * 24 * 3600 * 1000);
        } else if (whichDay < whichDayOfCurrent) {
            newTime += (long) ((whichDay - whichDayOfCurrent + 7) * 24 * 3600 * 1000);
        } else {
            newTime = 0L;
        }
        return newTime;
    }
}
