/*
 * Schedules and cancels the attendance reminder broadcasts through AlarmManager.
 * scheduleShiftAlarm turns an "HH:mm" text into an hour and a minute on a pool thread and hands
 * them to setAlarm. setAlarm builds today's time, chooses a one-shot or repeating alarm, and moves
 * the first trigger forward with nextTriggerTime. An alarm is known by its action string and
 * request code pId, so cancelAlarm must get the same pair that setAlarm used.
 */
package com.selrivo.youpu.app.checking3.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selrivo.youpu.vo.SignWork;
import com.selrivo.youpu.vo.SignWorkShift;
import com.galnovex.chaoke.base.esn.util.CommonThreadPoolExecutor;
import com.galnovex.chaoke.base.esn.util.GsonUtils;
import com.galnovex.chaoke.base.esn.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * @Description 考勤闹钟设置
 */
public class AlarmScheduler {

    /**
     * Matches the scheduled alarm by action and pId alone; the extras that setAlarm adds take no
     * part, so they need not be rebuilt here.
     */
    public static void cancelAlarm(Context context, String act, int pId) {
        Intent intent = new Intent(act);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pId,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Does nothing when workJson is empty; otherwise the JSON is parsed only to check that a work
     * shift exists, and no alarm is set when there is none or timeText fails to parse.
     */
    public static void scheduleShiftAlarm(final Context context, final int qzId, final String act, final int pId, final String workJson, final String timeText) {
        if (!StringUtil.isEmptyOrNull(workJson)) {
            CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SignWork signWork = GsonUtils.toObject(workJson, SignWork.class);
                    SignWorkShift workShift = signWork.getWorkShift();
                    if (workShift != null) {
                        try {
                            SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.CHINA);
                            // Parsing in UTC makes getTime the milliseconds since midnight, e.g.
                            // "08:30" gives 30,600,000 ms, so hour 8 and minute 30.
                            sf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            long times = sf.parse(timeText).getTime();
                            int i_hour = (int) (times / (1000 * 60 * 60));
                            int i_earl_mintue = (int) ((times / (1000 * 60)) % 60);
                            if (context != null) {
                                // repeat 0 and day 0 ask for a single alarm at the next occurrence
                                // of this time, today or tomorrow.
                                setAlarm(context, qzId, act, 0, i_hour, i_earl_mintue, pId, 0);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * repeat is 0 for once, 1 for daily, 2 for weekly; day is 1 to 7 counted from Monday, or 0 for
     * any day; the alarm fires at second 10 of the given minute.
     */
    public static void setAlarm(Context context, int qzId, String act, int repeat, int hour, int minute, int pId, int day) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute, 10);
        long interval = 0;

        if (repeat == 0) {
            interval = 0;
        } else if (repeat == 1) {
            interval = 24 * 3600 * 1000;
        } else if (repeat == 2) {
            interval = 7 * 24 * 3600 * 1000;
        }

        Intent intent = new Intent(act);
        intent.putExtra("extra_pkg_name", context.getPackageName());
        intent.putExtra("qz_id", qzId);
        PendingIntent pi = PendingIntent.getBroadcast(context, pId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From Android 4.4 a one-shot alarm uses setWindow with a zero-length window, which asks
        // for the exact time rather than a batched one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && interval == 0) { // 4.4及以上
            am.setWindow(AlarmManager.RTC_WAKEUP, nextTriggerTime(day, calendar.getTimeInMillis()), interval, pi);
        } else if (repeat == 0) {
            am.set(AlarmManager.RTC_WAKEUP, nextTriggerTime(day, calendar.getTimeInMillis()), pi);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, nextTriggerTime(day, calendar.getTimeInMillis()), interval, pi);
        }
    }


    /**
     * 获得t时刻以后，符合条件的时间点
     *
     * @param day         目标星期（1-7，周一为1；0表示每天）
     * @param triggerTime 设置的起始闹钟时间
     * @return 触发时间
     */
    private static long nextTriggerTime(int day, long triggerTime) {
        if (day != 0) {
            // Calendar counts Sunday as 1; the chain below renumbers the days to Monday 1 through
            // Sunday 7 to match day.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (1 == today) {
                today = 7;
            } else if (2 == today) {
                today = 1;
            } else if (3 == today) {
                today = 2;
            } else if (4 == today) {
                today = 3;
            } else if (5 == today) {
                today = 4;
            } else if (6 == today) {
                today = 5;
            } else if (7 == today) {
                today = 6;
            }

            if (day == today) {
                if (triggerTime <= System.currentTimeMillis()) {
                    triggerTime += 604800000L;
                }
            } else if (day > today) {
                triggerTime += 24 * 3600 * 1000 * (day - today);
            } else if (day < today) {
                triggerTime += 24 * 3600 * 1000 * (day - today + 7);
            } else {
                triggerTime = 0L;
            }

            return triggerTime;
        } else {
            // With no target day, a time already past today moves to the same time tomorrow.
            if (triggerTime <= System.currentTimeMillis()) {
                triggerTime += 86400000L;
            }

            return triggerTime;
        }
    }
}
